/*
 * Holds no fields itself; ResponePosts supplies the whole reply shape.
 */
package com.talviren.ttzc.bean;

public class ResponeXiJie extends ResponePosts {
}
