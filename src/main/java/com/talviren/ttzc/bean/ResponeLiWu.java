/*
 * An empty subclass: every field and getter comes from ResponePosts.
 */
package com.talviren.ttzc.bean;

public class ResponeLiWu extends ResponePosts {
}
