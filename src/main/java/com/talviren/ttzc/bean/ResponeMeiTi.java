/*
 * Declares no members; its shape is exactly that of ResponePosts.
 */
package com.talviren.ttzc.bean;

public class ResponeMeiTi extends ResponePosts {
}
