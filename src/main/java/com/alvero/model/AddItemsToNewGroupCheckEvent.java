/*
 * Empty marker type with no fields or methods; instances carry no data.
 */
package com.alvero.model;

public class AddItemsToNewGroupCheckEvent {
}
