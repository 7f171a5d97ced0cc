/*
 * Adds no members, so it reads exactly like ResponePosts.
 */
package com.talviren.ttzc.bean;

public class ResponeXieBao extends ResponePosts {
}
