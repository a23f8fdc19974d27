/*
 * Declares an empty class with no fields or methods, so an instance carries nothing but its type.
 */
package com.symezo.app.ledscreen.events;

public class ActiveSuccessEvent {
}
