package com.alvero.model.donationmodels;

/**
 * An item of a donation package. The app reads none of its fields.
 */
public class PackageItem {
}
