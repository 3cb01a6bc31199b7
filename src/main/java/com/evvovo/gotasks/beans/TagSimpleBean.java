/*
 * Holds only a tag's uuid and name, the form in which TaskFireBean lists its tags.
 */
package com.evvovo.gotasks.beans;

public class TagSimpleBean {
    public String taguuid;
    public String tagName;

}
