/*
 * Declares no members of its own, so every behaviour comes from FKBaseActivity.
 */
package com.velnotro.fk2;

import com.calrelin.android.farawaykingdom.FKBaseActivity;

public class MainActivity extends FKBaseActivity {
}
