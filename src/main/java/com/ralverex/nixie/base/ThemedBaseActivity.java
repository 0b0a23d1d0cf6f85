/*
 * Adds nothing to BaseActivity; subclasses still supply getScreenClass.
 */
package com.ralverex.nixie.base;

public abstract class ThemedBaseActivity extends BaseActivity {
}
