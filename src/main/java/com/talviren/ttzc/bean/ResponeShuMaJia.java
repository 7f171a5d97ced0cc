/*
 * Carries nothing beyond ResponePosts; the data, posts and getters are inherited.
 */
package com.talviren.ttzc.bean;

public class ResponeShuMaJia extends ResponePosts {
}
