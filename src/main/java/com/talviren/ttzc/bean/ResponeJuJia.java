/*
 * Inherits the whole data and posts shape from ResponePosts unchanged.
 */
package com.talviren.ttzc.bean;

public class ResponeJuJia extends ResponePosts {
}
