/*
 * Empty subclass of ResponePosts, giving this reply a type of its own.
 */
package com.talviren.ttzc.bean;

public class ResponeShengHou extends ResponePosts {
}
