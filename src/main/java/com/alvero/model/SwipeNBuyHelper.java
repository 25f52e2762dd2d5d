/*
 * Holds checkout defaults for SessionManager's current user: an enabled flag, a gratuity rate, and
 * the default address, phone and card. The constructor and updateHelper load all of these from the
 * user, and each updateDefault method refreshes one of them. setupNewSubmission turns the held
 * defaults into a NewSubmission, installs it on the given WTROrderedItemsStore and returns it. It
 * returns null when a required default is missing. needsToAddDefaults reports whether the user
 * still lacks any of the three defaults.
 */
package com.alvero.model;

import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Location;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrderSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SwipeNBuyHelper {



    private boolean mIsEnabled;
    /**
     * A rate rounded to two decimals with HALF_UP, or 0.20 when there is no user or the user has
     * no default gratuity.
     */
    private BigDecimal mGratuityRate;
    private Address mAddress;
    private Phone mPhone;
    private Card mCard;
    public SwipeNBuyHelper() {
        User user = SessionManager.getInstance().currentUser;
        if (user != null) {
            if (user.getDefaultGratuity() != null) {
                // The stored number passes through double and is rounded to scale 2; for example,
                // 0.15 stays 0.15 and 0.2 becomes 0.20.
                mGratuityRate = new BigDecimal(user.getDefaultGratuity().doubleValue()).setScale(2, RoundingMode.HALF_UP);
            } else {
                // new BigDecimal(0.2) is slightly above 0.2 because of binary floating point, and
                // setScale(2, HALF_UP) turns it into exactly 0.20.
                mGratuityRate = new BigDecimal(0.2).setScale(2, RoundingMode.HALF_UP);
            }

            // A null one-tap flag counts as disabled.
            if (user.getIsOneTapEnabled() != null) {
                mIsEnabled = user.getIsOneTapEnabled();
            } else {
                mIsEnabled = false;
            }

            // If several cards are marked default, the last one in the list wins. If none is,
            // mCard stays null. The address and phone loops below follow the same rule, and all
            // three lists must be non-null.
            for (int i = 0; i < user.getCards().size(); i++) {
                if (user.getCards().get(i).getIsDefault()) {
                    mCard = user.getCards().get(i);
                }
            }

            for (int j = 0; j < user.getAddresses().size(); j++) {
                if (user.getAddresses().get(j).getIsDefault()) {
                    mAddress = user.getAddresses().get(j);
                }
            }

            for (int k = 0; k < user.getPhones().size(); k++) {
                if (user.getPhones().get(k).getIsDefault()) {
                    mPhone = user.getPhones().get(k);
                }
            }
        } else {
            // Without a user, the card, address and phone stay null.
            mIsEnabled = false;
            mGratuityRate = new BigDecimal(0.2).setScale(2, RoundingMode.HALF_UP);
        }
    }

    /**
     * Same loading as the constructor, but on an existing object. A list with no default keeps the
     * earlier card, address or phone, unlike the updateDefault methods, which clear first. With no
     * user, those three are also kept, while the enabled flag and the rate are reset.
     */
    public void updateHelper() {

        User user = SessionManager.getInstance().currentUser;
        if (user != null) {
            if (user.getDefaultGratuity() != null) {
                mGratuityRate = new BigDecimal(user.getDefaultGratuity().doubleValue()).setScale(2, RoundingMode.HALF_UP);
            } else {
                mGratuityRate = new BigDecimal(0.2).setScale(2, RoundingMode.HALF_UP);
            }

            if (user.getIsOneTapEnabled() != null) {
                mIsEnabled = user.getIsOneTapEnabled();
            } else {
                mIsEnabled = false;
            }

            for (int i = 0; i < user.getCards().size(); i++) {
                if (user.getCards().get(i).getIsDefault()) {
                    mCard = user.getCards().get(i);
                }
            }

            for (int j = 0; j < user.getAddresses().size(); j++) {
                if (user.getAddresses().get(j).getIsDefault()) {
                    mAddress = user.getAddresses().get(j);
                }
            }

            for (int k = 0; k < user.getPhones().size(); k++) {
                if (user.getPhones().get(k).getIsDefault()) {
                    mPhone = user.getPhones().get(k);
                }
            }
        } else {
            mIsEnabled = false;
            mGratuityRate = new BigDecimal(0.2).setScale(2, RoundingMode.HALF_UP);
        }
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    public Phone getPhone() {
        return mPhone;
    }

    public void setPhone(Phone phone) {
        this.mPhone = phone;
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        mCard = card;
    }

    public boolean getIsEnabled() {
        return mIsEnabled;
    }

    public void setIsEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    public BigDecimal getGratuityRate() {
        return mGratuityRate;
    }

    public void setGratuityRate(BigDecimal gratuityRate) {
        mGratuityRate = gratuityRate;
    }

    public void updateDefaultPhone() {

        User user = SessionManager.getInstance().currentUser;
        if (user != null) {
            // Cleared first, so a user with no default phone ends with null. With no current user,
            // the old phone is kept.
            mPhone = null;
            for (int i = 0; i < user.getPhones().size(); i++) {
                if (user.getPhones().get(i).getIsDefault()) {
                    mPhone = user.getPhones().get(i);
                }
            }
        }

    }

    public void updateDefaultCard() {

        User user = SessionManager.getInstance().currentUser;
        if (user != null) {
            // Cleared first, so no default card means null. With no user, the old card stays.
            mCard = null;
            for (int i = 0; i < user.getCards().size(); i++) {
                if (user.getCards().get(i).getIsDefault()) {
                    mCard = user.getCards().get(i);
                }
            }
        }

    }

    public void updateDefaultAddress() {

        /* Get Current User */
        User currentUser = SessionManager.getInstance().currentUser;

        if (currentUser != null) {

            // Same rule as for phone and card: it is cleared only when a user exists, then set to
            // the last default address found.
            mAddress = null;
            for (int i = 0; i < currentUser.getAddresses().size(); i++) {
                if (currentUser.getAddresses().get(i).getIsDefault()) {
                    mAddress = currentUser.getAddresses().get(i);
                }
            }
        }
    }

    public boolean needsToAddDefaults() {

        // There is no null check here, so this needs a current user with non-null phone, address
        // and card lists.
        User user = SessionManager.getInstance().currentUser;

        boolean isPhoneDefaultMissing = true;
        for (int i = 0; i < user.getPhones().size(); i++) {
            if (user.getPhones().get(i).getIsDefault()) {
                isPhoneDefaultMissing = false;
            }
        }

        boolean isAddressDefaultMissing = true;
        for (int i = 0; i < user.getAddresses().size(); i++) {
            if (user.getAddresses().get(i).getIsDefault()) {
                isAddressDefaultMissing = false;
            }
        }

        boolean isCardDefaultMissing = true;
        for (int i = 0; i < user.getCards().size(); i++) {
            if (user.getCards().get(i).getIsDefault()) {
                isCardDefaultMissing = false;
            }
        }

        // True if any one of the three has no default. For example, a default phone and card but
        // no default address gives true.
        return isPhoneDefaultMissing || isAddressDefaultMissing || isCardDefaultMissing;
    }

    public NewSubmission setupNewSubmission(WTROrderedItemsStore orderedItemsStore) {

        // These side effects come first: the store is set to an individual check and given a fresh
        // NewSubmission even when this method later returns null.
        orderedItemsStore.setCheckType(WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL);
        orderedItemsStore.setNewSubmission(new NewSubmission());

        NewSubmission newSubmission = orderedItemsStore.getNewSubmission();

        NewOrderSubmission orderSubmission = new NewOrderSubmission();

        com.alvero.model.ordermodels.Address newDeliveryAddress;

        // Delivery copies the held address into an order address, fixes the country to US and uses
        // the address notes as driver instructions; carryout carries no address.
        if (orderedItemsStore.getOrderMethod() == WtrOrderMethod.ORDER_METHOD_DELIVERY) {

            Address currentDeliveryAddress = getAddress();

            newDeliveryAddress = new com.alvero.model.ordermodels.Address();
            // With no default address a delivery order cannot be built. The store has already been
            // changed by this point.
            if (currentDeliveryAddress == null) return null;
            newDeliveryAddress.setLine1(currentDeliveryAddress.getLine1());
            newDeliveryAddress.setLine2(currentDeliveryAddress.getLine2());
            newDeliveryAddress.setCity(currentDeliveryAddress.getCity());
            newDeliveryAddress.setState(currentDeliveryAddress.getState());
            newDeliveryAddress.setCountry("US");
            newDeliveryAddress.setZip(currentDeliveryAddress.getZip());
            Location location = new Location();
            // The held address must have a non-null location.
            location.setLat(currentDeliveryAddress.getLocation().getLat());
            location.setLon(currentDeliveryAddress.getLocation().getLon());
            newDeliveryAddress.setLocation(location);


            orderSubmission.setDriverInstructions(currentDeliveryAddress.getNotes());
            orderSubmission.setOrderType("delivery");
            orderSubmission.setDeliveryAddress(newDeliveryAddress);
        } else {
            orderSubmission.setOrderType("carryout");
            // The order submission is set again at the end, so both branches finish with it
            // attached.
            newSubmission.setOrderSubmission(orderSubmission);
        }

        NewMemberSubmission leaderSubmission = new NewMemberSubmission();
        // Leader contact and payment need both a default phone and a default card; if either is
        // missing the method returns null and attaches no order submission.
        if (getPhone() != null) {
            // Keeps digits only, so '(555) 123-4567' gives '5551234567'.
            leaderSubmission.setContactNumber(getPhone().getPhoneNumber().replaceAll("[^0-9]", ""));

            if (getCard() != null) {

                NewFinancials financials = new NewFinancials();
                Card currentPayment = getCard();
                CreditCard newPayment = new CreditCard();
                // Only the token, last four digits and card type are copied from the saved card
                // into the submission's credit card.
                newPayment.setPaymentToken(currentPayment.getToken());
                newPayment.setLastFour(currentPayment.getLast4());
                newPayment.setType(currentPayment.getCardType());
                financials.setCreditCard(newPayment);
                leaderSubmission.setFinancials(financials);

                newSubmission.setLeaderSubmission(leaderSubmission);
            } else {
                return null;
            }
        } else {
            return null;
        }

        newSubmission.setOrderSubmission(orderSubmission);

        return newSubmission;
    }

    @Override
    public String toString() {
        // mGratuityRate must be non-null here; both loaders set it, but setGratuityRate(null)
        // would make this throw. The rate is printed as a double.
        return "class CurrentLocation {\n" +
                "    address: " + toIndentedString(mAddress) + "\n" +
                "    phone: " + toIndentedString(mPhone) + "\n" +
                "    card: " + toIndentedString(mCard) + "\n" +
                "    gratuity rate: " + toIndentedString(mGratuityRate.doubleValue()) + "\n" +
                "}";
    }

    /**
     * Indents every line after the first by four spaces, so multi-line nested values line up
     * inside the braces; null prints as 'null'.
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
}
