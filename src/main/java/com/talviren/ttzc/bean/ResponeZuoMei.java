/*
 * An empty ResponePosts subclass with the same data and posts layout.
 */
package com.talviren.ttzc.bean;

public class ResponeZuoMei extends ResponePosts {
}
