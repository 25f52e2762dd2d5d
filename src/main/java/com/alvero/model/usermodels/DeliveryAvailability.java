package com.alvero.model.usermodels;

/**
 * Delivery availability as the monolith API returns it: the same fields as the deliveries API's
 * model.
 */
public class DeliveryAvailability extends com.alvero.model.deliverymodels.DeliveryAvailability {
}
