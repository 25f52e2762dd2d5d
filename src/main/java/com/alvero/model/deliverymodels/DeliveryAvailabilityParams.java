package com.alvero.model.deliverymodels;

/**
 * Parameters a delivery availability was computed for. The app reads none of them.
 */
public class DeliveryAvailabilityParams {
}
