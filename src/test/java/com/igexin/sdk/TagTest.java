/*
 * Checks that Tag.setName accepts Chinese characters, spaces, digits and the marks . _ + - * :,
 * and that a slash or an empty name is refused and keeps the earlier name.
 */
package com.igexin.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TagTest {
    @Test
    public void setNameTakesOnlyLegalCharactersAndKeepsTheOldNameOtherwise() {
        Tag tag = new Tag();
        tag.setName("仙魔 v1.2_A+b-c*d:e");
        assertEquals("仙魔 v1.2_A+b-c*d:e", tag.getName());
        tag.setName("bad/char");
        assertEquals("仙魔 v1.2_A+b-c*d:e", tag.getName());
        tag.setName("");
        assertEquals("仙魔 v1.2_A+b-c*d:e", tag.getName());
    }
}
