/*
 * Inherits everything from ResponePosts and declares nothing new.
 */
package com.talviren.ttzc.bean;

public class ResponeZhiNan extends ResponePosts {
}
