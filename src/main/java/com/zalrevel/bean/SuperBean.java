/*
 * Base for server response beans, giving each one a version string.
 */
package com.zalrevel.bean;

public class SuperBean {
    public String version;
}
