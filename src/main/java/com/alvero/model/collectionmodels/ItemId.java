package com.alvero.model.collectionmodels;

/**
 * An entry of a collection's items array. The app reads none of its fields.
 */
public class ItemId {
}
