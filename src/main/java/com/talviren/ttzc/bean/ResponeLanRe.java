/*
 * Adds nothing to ResponePosts, so it parses the same data and posts shape.
 */
package com.talviren.ttzc.bean;

public class ResponeLanRe extends ResponePosts {
}
