/*
 * Declares no members of its own, so implementers implement ActionCallback's contract.
 */
package com.eldato.XianMo_OL;

public interface SkillDataSource extends ActionCallback {
}
