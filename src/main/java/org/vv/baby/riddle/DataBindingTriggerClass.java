/*
 * Declares an empty public class with no fields or methods.
 */
package org.vv.baby.riddle;

public class DataBindingTriggerClass {
}
