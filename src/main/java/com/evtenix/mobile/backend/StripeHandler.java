/*
 * Connects the app's current user and Firebase configuration to the Stripe API. It manages the
 * customer's saved cards (add, remove, make default), loads the product catalog into a
 * SlickProduct, checks coupons, and builds, creates, parses and cancels Stripe orders. Card,
 * coupon and catalog work runs as tasks queued on one background HandlerThread, in the order they
 * are posted, while the order methods run synchronously on the caller's thread. Calls that reach
 * Stripe first copy the configured key into the global Stripe.apiKey. Results reach the UI as
 * ObservationCenter notifications keyed by observer names, and failures also show a dialog, while
 * the card list is cached in paymentOptions and rebuilt by clearPayments followed by
 * updateCustomer.
 */
package com.evtenix.mobile.backend;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import com.evtenix.app.MainActivity;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.OrderState;
import com.evtenix.mobile.model.local.PaymentCard;
import com.evtenix.mobile.model.local.PaymentOptions;
import com.evtenix.mobile.model.local.SlickProduct;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.model.local.StripeProductTax;
import com.evtenix.mobile.model.local.StripePromoCode;
import com.evtenix.mobile.ui.v1.views.SlickDialog;
import com.stripe.Stripe;
import com.stripe.android.model.Card;
import com.stripe.model.Coupon;
import com.stripe.model.Customer;
import com.stripe.model.DeletedExternalAccount;
import com.stripe.model.ExternalAccount;
import com.stripe.model.Order;
import com.stripe.model.OrderItem;
import com.stripe.model.Product;
import com.stripe.model.SKU;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StripeHandler {

    /**
     * Started in the constructor to supply the looper for handler. Tasks posted to handler run one
     * at a time on this thread in posting order, which keeps the card and catalog network calls
     * off the caller's thread.
     */
    private HandlerThread stripeThread;
    private Handler handler;
    /**
     * Catalog cache that refreshProducts writes on the background thread and that submitOrder and
     * getProductState read from the callers' threads. It starts as a fresh SlickProduct, so
     * readers see that object until the first refresh finishes.
     */
    private SlickProduct productState = null;
    /**
     * Cached cards and default card of the current customer. clearPayments empties it and
     * updateCustomer refills it from Stripe customer data.
     */
    private PaymentOptions paymentOptions = null;

    public StripeHandler() {
        try {
            stripeThread = new HandlerThread("StripeHandler");
            // getLooper only returns once the thread is running, so start must come before the
            // Handler is built.
            stripeThread.start();
            handler = new Handler(stripeThread.getLooper());

            paymentOptions = new PaymentOptions();
            productState = new SlickProduct();
        }
        catch (Exception ex) {
            // A failure here is only logged, and any field not reached by then keeps its initial
            // value.
            Log.w(ex);
        }
    }

    /**
     * Entry point for saving a card. It checks the key, the card and the user's email, then either
     * creates a Stripe customer (which then adds the card) or adds the card to the existing
     * customer. The outcome arrives later on "credit_cards_add_observer", through
     * refreshPaymentInfo or displayError.
     */
    public void addPaymentCard(final Card creditCard) {
        try {
            // Stripe API key available?
            if (!checkForValidStripeApiKey())
                return;

            // Payment card is missing?
            if (creditCard == null) {
                Log.e("StripeHandler: creditCard is null");
                return;
            }

            // The email is required because createStripeCustomer sends it as the new customer's
            // email. Checking here reports the failure before any work is queued.
            User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            if ((user == null) || (user.getEmailAddress() == null)) {
                Log.e("StripeHandler: Email address is required to create customer");
                displayError("Email address is required to create customer", "credit_cards_add_observer");
                return;
            }

            // Does this user have a stripe account yet? If not, create one.
            if (user.getPaymentId() == null) {
                // createCustomer queues customer creation and then queues the card addition once
                // the new payment id is on the user, so this path runs as several chained
                // background tasks.
                createCustomer(user, creditCard);
            }
            else {
                // Add credit card to existing customer
                addCardToCustomer(user, creditCard);
            }
        }
        catch (Exception ex) {
            Log.w(ex);
            // Only failures thrown on the calling thread land here; failures inside the posted
            // tasks are reported by those tasks.
            displayError(ex.getMessage(), "credit_cards_add_observer");
        }
    }

    /**
     * Removes a saved card by its Stripe source id on the background thread. Success triggers a
     * full payment refresh that notifies "credit_cards_remove_observer". A customer or card that
     * is not returned, or a reply not marked deleted, logs nothing and notifies no one.
     */
    public void removePaymentCard(final String sourceId) {
        try {
            // Stripe API key available?
            if (!checkForValidStripeApiKey())
                return;

            // SourceID missing?
            if (sourceId == null) {
                Log.e("StripeHandler: Cannot remove a card without cardID");
                displayError("Cannot remove a card without cardID", "credit_cards_remove_observer");
                return;
            }

            // Valid user?
            User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            if ((user == null) || (user.getPaymentId() == null)) {
                Log.e("StripeHandler: Cannot remove a card when there is no valid user");
                displayError("Cannot remove a card when there is no valid user", "credit_cards_remove_observer");
                return;
            }

            // Copied into a final local so the posted task uses the id as it was at posting time.
            final String paymentId = user.getPaymentId();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Customer customer = Customer.retrieve(paymentId);
                        if (customer != null) {
                            // Get credit card by source id
                            ExternalAccount card = customer.getSources().retrieve(sourceId);
                            if (card != null) {
                                // Try to delete the card
                                DeletedExternalAccount deletedCard = card.delete();
                                // Only a reply that marks the card as deleted counts as success.
                                // refreshPaymentInfo then posts another task, so the rebuilt list
                                // arrives after this task ends.
                                if ((deletedCard != null) && (deletedCard.getDeleted())) {
                                    // Success
                                    Log.d(String.format("Stripe: Credit card delete success (%s)", sourceId));
                                    refreshPaymentInfo(user, "credit_cards_remove_observer");
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.w(ex);
                        displayError(ex.getMessage(), "credit_cards_remove_observer");
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.w(ex);
            displayError(ex.getMessage(), "credit_cards_remove_observer");
        }
    }

    /**
     * Sets the customer's default_source to the given card on Stripe. On success the local options
     * are rebuilt directly from the customer that the update returned, with no second retrieve,
     * before "credit_cards_default_changed_observer" is notified.
     */
    public void makeDefaultPaymentCard(final String sourceId) {
        try {
            // Stripe API key available?
            if (!checkForValidStripeApiKey())
                return;

            // SourceID missing?
            if (sourceId == null) {
                Log.e("StripeHandler: Cannot make a card default without cardID");
                displayError("Cannot make a card default without cardID", "credit_cards_default_changed_observer");
                return;
            }

            // Valid user?
            User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            if ((user == null) || (user.getPaymentId() == null)) {
                Log.e("StripeHandler: Cannot make a card default when there is no valid user");
                displayError("Cannot make a card default when there is no valid user", "credit_cards_default_changed_observer");
                return;
            }

            final String paymentId = user.getPaymentId();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Customer customer = Customer.retrieve(paymentId);
                        if (customer != null) {
                            Map<String, Object> cardParams = new HashMap<>();
                            cardParams.put("default_source", sourceId);
                            Customer updatedCustomer = customer.update(cardParams);
                            if (updatedCustomer != null) {
                                // Success
                                Log.d(String.format("Stripe: Credit card made default (%s)", sourceId));
                                // Clearing first keeps the old entries and the old default out,
                                // because updateCustomer only appends.
                                clearPayments();
                                updateCustomer(updatedCustomer);
                                // The cast picks the String overload of notifyObservers for the
                                // null payload, since a Boolean overload is also called in this
                                // class.
                                ObservationCenter.getInstance().notifyObservers("credit_cards_default_changed_observer",(String) null);
                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.w(ex);
                        displayError(ex.getMessage(), "credit_cards_default_changed_observer");
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.w(ex);
            displayError(ex.getMessage(), "credit_cards_default_changed_observer");
        }
    }

    /**
     * Checks a coupon code against Stripe on the background thread. When the coupon is valid, it
     * is stored as the promo code of the schedule handler's current order state. A null code or a
     * missing key yields false without a Stripe call, and the observer, if given, always gets
     * exactly one Boolean answer.
     */
    public void getCoupon(final String couponCode, final String observer) {
        handler.post(()-> {
            boolean couponValid = false;
            try {
                if (couponCode != null) {
                    // Stripe API key available?
                    if (checkForValidStripeApiKey()) {
                        // An unknown code makes retrieve throw, which lands in the catch and
                        // leaves couponValid false.
                        Coupon coupon = Coupon.retrieve(couponCode);
                        if (coupon.getValid()) {
                            // intValue drops the fraction before widening back to double, so a
                            // 12.5 percent coupon is stored as 12.0. A missing value becomes 0.0.
                            double percentOff = (coupon.getPercentOff() == null) ? 0.0 : coupon.getPercentOff().intValue();
                            // The amount off stays in the smallest currency unit that Stripe
                            // reports, for example 500 for five dollars, and a missing value
                            // becomes 0.0.
                            double amountOff = (coupon.getAmountOff() == null) ? 0.0 : coupon.getAmountOff().longValue();
                            StripePromoCode promoCode = new StripePromoCode(coupon.getId(), percentOff, amountOff, 0.0);
                            BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setPromoCode(promoCode);

                            couponValid = true;
                        }
                    }
                }
            }
            catch (Exception ex) {
                Log.w(ex);
                // Only the dialog: the observer gets its one answer, the Boolean, below
                displayError(ex.getMessage(), null);
            }
            finally {
                // Running in finally sends the answer whether the retrieve succeeded, failed or
                // was skipped.
                if (observer != null) {
                    ObservationCenter.getInstance().notifyObservers(observer, couponValid);
                }
            }
        });
    }

    public SlickProduct getProductState() {
        return productState;
    }

    // Check whether a given credit card can be deleted
    public Pair<Boolean, ArrayList<String>> canDeleteCard(PaymentCard card) {
        // Gather a list of the next set of upcoming schedules that are confirmed
        ArrayList<VehicleSchedule> nextSchedules = new ArrayList<>();
        // The Pair's first value says whether the card may be deleted. The second lists the source
        // ids of the other cards that stay unexpired for every qualifying schedule, and it is
        // empty whenever there are no such schedules or deletion is refused. A schedule qualifies
        // when its status equals the confirmed ordinal and its scheduled time is above zero; the
        // time is not compared with the current time.
        HashMap<String, VehicleSchedule> schedules = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getSchedules();
        if (!Util.isEmpty(schedules)) {
            for(VehicleSchedule schedule : schedules.values()) {
                if ((schedule.getStatus() == VehicleSchedule.ScheduleStatus.confirmed.ordinal()) && (schedule.getDateScheduled() > 0)) {
                    nextSchedules.add(schedule);
                }
            }
        }

        int upcomingSchedulesCount = nextSchedules.size();
        // With no qualifying schedules any card may go, and there are no alternatives to list.
        if (upcomingSchedulesCount <= 0) {
            return new Pair(true, new ArrayList<String>());
        }

        // If it is the only card we have, it cannot be deleted while there are upcoming schedules
        int availableCardCount = BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions().size();
        // A lone card with qualifying schedules is refused outright. With several cards the answer
        // depends on the others; for example, with cards A and B where only B outlives every
        // schedule, deleting A returns (true, [B]).
        if (availableCardCount == 1) {
            return new Pair(false, new ArrayList<String>());
        }

        // At this point, we are good if another card stays valid for all upcoming schedules
        ArrayList<String> validCards = nextValidCardsListForUpcomingSchedules(card.getSourceId(), nextSchedules);
        int validCardCount = validCards.size();
        // Deletion is allowed only if at least one other card outlives every qualifying schedule.
        if (validCardCount > 0) {
            return new Pair(true, validCards);
        }

        return new Pair(false, new ArrayList<String>());
    }

    /**
     * Returns the cards collected by updateCustomer. The result is null when paymentOptions is
     * null or reading it throws.
     */
    public ArrayList<PaymentCard> getAvailablePaymentOptions() {
        ArrayList<PaymentCard> cards = null;
        try {
            if (paymentOptions != null) {
                cards = paymentOptions.getAvailablePaymentCards();
            }
        }
        catch (Exception ex) {
            Log.w(ex);
        }

        return cards;
    }

    /**
     * Returns the card that updateCustomer marked as default. The result is null when
     * paymentOptions is null or reading it throws.
     */
    public PaymentCard getDefaultCard() {
        PaymentCard defaultCard = null;

        try {
            if (paymentOptions != null)
                defaultCard = paymentOptions.getPaymentCard();
        }
        catch (Exception ex) {
            Log.w(ex);
        }

        return defaultCard;
    }

    /**
     * Queues a refresh of the current user's cards with no specific observer, so only
     * "credit_cards_updated_observer" hears of success. refreshPaymentInfo posts its own task, so
     * the Stripe call runs one task later.
     */
    public void getCustomerInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
                    refreshPaymentInfo(user, null);
                }
                catch (Exception ex) {
                    Log.w(ex);
                }
            }
        });
    }

    /**
     * Reloads the catalog in one background task. Active products are listed, each SKU is sorted
     * by its "type" attribute, and the results go into productState only after every product has
     * parsed. Any exception, such as a non-numeric web product id, abandons the whole pass and
     * leaves productState as it was.
     */
    public void refreshProducts() {
        if (!checkForValidStripeApiKey())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Build products retrieval request parameters
                Map<String, Object> retrieveProductsParams = new HashMap<>();
                // A single list call capped at 100 is made. No further pages are requested, so
                // products past that limit are not loaded.
                retrieveProductsParams.put("limit", "100");
                retrieveProductsParams.put("active", "true");

                // Prepare supporting variables
                HashMap<String, StripeProduct> levels = new HashMap<>();
                ArrayList<StripeProduct> addons = new ArrayList<>();
                ArrayList<StripeProduct> included = new ArrayList<>();
                // Shared across all products, so the last product that has a base SKU becomes the
                // primary.
                StripeProduct primary = null;

                try {
                    // Retrieve products from stripe
                    List<Product> products = Product.list(retrieveProductsParams).getData();

                    // Iterate through the products and parse them
                    for(Product product : products) {
                        product.getId().equalsIgnoreCase("prod_B7EF3j83ANf9cQ");

                        // Product definition
                        String productName = product.getName();
                        String productDescription = product.getDescription();
                        Map<String, String> metaData = product.getMetadata();
                        String packages = metaData.get("packages");
                        // A missing popup_only reads as "false", and a missing schedule_type reads
                        // as an empty string.
                        String popupOnly = (String) Util.getOrDefault(metaData, "popup_only", "false");
                        String scheduleType = (String) Util.getOrDefault(metaData, "schedule_type", "");
                        List<SKU> baseSKUs = new ArrayList<>();
                        List<SKU> addonSKUs = new ArrayList<>();
                        List<SKU> includedSKUs = new ArrayList<>();
                        List<SKU> packageSKUs = new ArrayList<>();
                        List<SKU> taxableSKUs = new ArrayList<>();

                        // Level definition
                        List<SKU> skuList = product.getSkus().getData();
                        if (skuList != null) {
                            for(SKU sku : skuList) {
                                Map<String, String> attributes = sku.getAttributes();
                                // SKUs without a type are ignored. "base" and "taxable" must match
                                // the whole value in any case, while the others match by
                                // case-sensitive substring in the order addon, included, package,
                                // so a type such as "addon_package" counts only as an addon.
                                String skuType = attributes.get("type");
                                if (skuType != null) {
                                    if (skuType.equalsIgnoreCase("base")) {
                                        baseSKUs.add(sku);
                                    }
                                    else if (skuType.equalsIgnoreCase("taxable")) {
                                        taxableSKUs.add(sku);
                                    }
                                    else if (skuType.contains("addon")) {
                                        addonSKUs.add(sku);
                                    }
                                    else if (skuType.contains("included")) {
                                        includedSKUs.add(sku);
                                    }
                                    else if (skuType.contains("package")) {
                                        packageSKUs.add(sku);
                                    }
                                }
                            }
                        }

                        // Look for any additional meta data
                        String includedAddons = (String) Util.getOrDefault(metaData, "included_addons", "");
                        String fixedName = (String) Util.getOrDefault(metaData, "addon_name", "");
                        // These web ids stay null when absent, which skips their setters below.
                        // When present they must be numeric for Integer.valueOf.
                        String webProductId = (String) Util.getOrDefault(metaData, "productId", null);
                        String webProductIdBlend = (String) Util.getOrDefault(metaData, "productId_blend", null);
                        String webProductIdFull = (String) Util.getOrDefault(metaData, "productId_full", null);
                        String webProductLineId = (String) Util.getOrDefault(metaData, "productLineId", null);

                        // Sanity pass
                        boolean popupOnlyProduct = popupOnly.equalsIgnoreCase("true");
                        // Stays an empty array when packages is missing or blank. Only the whole
                        // string is trimmed, so "wash, oil_change" splits into "wash" and "
                        // oil_change", with the leading space kept.
                        String[] productPackages = new String[0];
                        if (!Util.isEmpty(packages)) {
                            String trimmedIncludedAddons = packages.trim();
                            if (!Util.isEmpty(trimmedIncludedAddons))
                                productPackages = TextUtils.split(trimmedIncludedAddons, ",");
                        }

                        // Base price
                        if (baseSKUs.size() > 0) {
                            // Only the first base SKU is used; its id and price become the primary
                            // product.
                            SKU baseSKU = baseSKUs.get(0);
                            int price = baseSKU.getPrice();
                            String productId = baseSKU.getId();

                            primary = new StripeProduct(productId, productName, price);
                        }

                        // Addon prices
                        for(SKU addonSKU : addonSKUs) {
                            int price = addonSKU.getPrice();
                            String skuId = addonSKU.getId();
                            StripeProduct addon = new StripeProduct(skuId, productName, price);
                            addon.setPackages(productPackages);
                            addon.setDescription(productDescription);
                            addon.setPopupShopOnly(popupOnlyProduct);
                            addon.setScheduleType(scheduleType);

                            // A missing oil_type becomes "unknown", so the blend and full checks
                            // below never see null.
                            String oilType = (String) Util.getOrDefault(addonSKU.getAttributes(), "oil_type", "unknown");
                            addon.setOilType(oilType);

                            // Use the first taxable SKU, if any
                            if (taxableSKUs.size() > 0) {
                                SKU taxableSKU = taxableSKUs.get(0);
                                int taxablePrice = taxableSKU.getPrice();
                                String taxableProductId = taxableSKU.getId();
                                addon.setTaxableAmount(taxablePrice);
                                addon.setTaxableProductId(taxableProductId);
                            }

                            // Use the fixed addon name, if one is given
                            if (!Util.isEmpty(fixedName)) {
                                addon.setName(fixedName);
                            }

                            // Web product IDs
                            if (webProductId != null)
                                addon.set_webProductId(Integer.valueOf(webProductId));
                            // The general web id is set first and then replaced by the blend or
                            // full id when the SKU's oil type matches. For example, oil_type
                            // "full" with productId 10 and productId_full 12 ends as 12.
                            if ((webProductIdBlend != null) && (addon.getOilType().equalsIgnoreCase("blend")))
                                addon.set_webProductId(Integer.valueOf(webProductIdBlend));
                            if ((webProductIdFull != null) && (addon.getOilType().equalsIgnoreCase("full")))
                                addon.set_webProductId(Integer.valueOf(webProductIdFull));
                            if (webProductLineId != null)
                                addon.set_webProductLineId(Integer.valueOf(webProductLineId));

                            // Appended without any check for duplicates.
                            addons.add(addon);
                        }

                        // Full service prices
                        for(SKU packageSKU : packageSKUs) {
                            // Package SKUs become service levels keyed by SKU id, which is the id
                            // that submitOrder looks up from a schedule's productId. A repeated
                            // SKU id replaces the earlier entry.
                            int price = packageSKU.getPrice();
                            String skuId = packageSKU.getId();
                            String currency = packageSKU.getCurrency();
                            StripeProduct level = new StripeProduct(skuId, productName, price);
                            level.setCurrency(currency);
                            level.setScheduleType(scheduleType);

                            String oilType = (String) Util.getOrDefault(packageSKU.getAttributes(), "oil_type", "unknown");
                            level.setOilType(oilType);

                            // The included_addons metadata is trimmed and split the same way as
                            // packages above, and the split is redone for each package SKU of the
                            // product.
                            String[] savedAddons = new String[0];
                            if (!Util.isEmpty(includedAddons)) {
                                String trimmedIncludedAddons = includedAddons.trim();
                                if (!Util.isEmpty(trimmedIncludedAddons))
                                    savedAddons = TextUtils.split(trimmedIncludedAddons, ",");
                            }

                            level.setIncludedAddons(savedAddons);

                            // Web product IDs
                            if (webProductId != null)
                                level.set_webProductId(Integer.valueOf(webProductId));
                            if ((webProductIdBlend != null) && (level.getOilType().equalsIgnoreCase("blend")))
                                level.set_webProductId(Integer.valueOf(webProductIdBlend));
                            if ((webProductIdFull != null) && (level.getOilType().equalsIgnoreCase("full")))
                                level.set_webProductId(Integer.valueOf(webProductIdFull));
                            if (webProductLineId != null)
                                level.set_webProductLineId(Integer.valueOf(webProductLineId));

                            levels.put(skuId, level);
                        }

                        // Included service prices
                        for(SKU includedSKU : includedSKUs) {
                            // Included SKUs carry only id, name, price, oil type and the product's
                            // packages. No taxable data is attached here.
                            int price = includedSKU.getPrice();
                            String skuId = includedSKU.getId();
                            StripeProduct includedAddonProduct = new StripeProduct(skuId, productName, price);

                            String oilType = (String) Util.getOrDefault(includedSKU.getAttributes(), "oil_type", "unknown");
                            includedAddonProduct.setOilType(oilType);
                            includedAddonProduct.setPackages(productPackages);
                            included.add(includedAddonProduct);
                        }
                    }

                    // Update product state
                    if (primary != null)
                        productState.setPrimary(primary);

                    // The addon and included lists are replaced only when this pass found some, so
                    // an empty result keeps the previous lists. levels is always replaced, even by
                    // an empty map.
                    if (addons.size() > 0)
                        productState.setAddons(addons);

                    if (included.size() > 0)
                        productState.setIncluded(included);

                    productState.setLevels(levels);
                }
                catch (Exception ex) {
                    Log.w(ex);
                }
            }
        });
    }

    // Does this user exist in stripe?
    public boolean userExistsInStripe(User user) {
        // Only the locally stored payment id is checked; Stripe is not contacted.
        return (user.getPaymentId() != null);
    }

    // Create a stripe customer
    private void createCustomer(final User user, final Card creditCard) {
        if (!checkForValidStripeApiKey())
            return;

        if (user.getEmailAddress() == null) {
            Log.e("StripeHandler: Email address is required to create customer");
            displayError("Email address is required to create customer", "credit_cards_add_observer");
            return;
        }

        try {
            // Customer creation runs on the handler thread. On success addCardToCustomer queues
            // yet another task, so the card is added after any tasks already waiting.
            handler.post(()-> {
                try {
                    // Create customer
                    boolean success = createStripeCustomer(user);

                    // Add card to created customer
                    if (success) {
                        addCardToCustomer(user, creditCard);
                    }
                }
                catch (Exception ex) {
                    Log.w(ex);
                    displayError(ex.getMessage(), "credit_cards_add_observer");
                }
            });
        }
        catch (Exception ex) {
            Log.w(ex);
            displayError(ex.getMessage(), "credit_cards_add_observer");
        }
    }

    // Create a stripe customer
    private boolean createStripeCustomer(final User user) {
        // Runs synchronously. It creates a customer from just the email, writes the new id into
        // the user object and pushes the user to Firebase. It returns true only when Stripe
        // returned an id and the update did not throw. Because it makes a network call, it must
        // run off the main thread.
        boolean success = false;
        try {
            // Try to create a customer
            Map<String, Object> customerParams = new HashMap<String, Object>();
            customerParams.put("email", user.getEmailAddress());

            // Did this work?
            Customer customer = Customer.create(customerParams);
            if (customer != null) {
                try {
                    // Update the user information
                    String customerId = customer.getId();
                    if (customerId != null) {
                        Log.d(String.format("Stripe: create customer success (%s)", customerId));

                        // Setting the id on this same User instance lets the following
                        // addCardToCustomer read it without fetching the user again.
                        user.setPaymentId(customerId);
                        BackendHandler.getInstance().getFirebaseHandler().updateUserModel(user, null);
                        success = true;
                    }
                }
                catch (Exception ex) {
                    Log.w(ex);
                    displayError(ex.getMessage(), "credit_cards_add_observer");
                    success = false;
                }
            }
        }
        catch (Exception ex) {
            Log.w(ex);
            displayError(ex.getMessage(), "credit_cards_add_observer");
            success = false;
        }

        return success;
    }

    // Add credit card to customer
    private void addCardToCustomer(final User user, final Card creditCard) {
        // Attaches the card to the user's existing Stripe customer as a card source built from the
        // Android Card fields, and needs the user's payment id to be set. The work spans two
        // posted tasks: the first retrieves the customer and the second creates the source.
        // Success then ends in refreshPaymentInfo, which posts a third task.
        try {
            // FIRST: A customer must exist before a credit card can be added
            if (!checkForValidStripeApiKey())
                return;

            final String paymentId = user.getPaymentId();
            if (paymentId == null) {
                Log.e("StripeHandler: Stripe customer ID is required to add credit card");
                displayError("Stripe customer ID is required to add credit card", "credit_cards_add_observer");
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Retrieve customer from stripe
                        Customer customer = Customer.retrieve(paymentId);
                        if (customer != null) {
                            Map<String, Object> card = new HashMap<>();
                            card.put("object", "card");
                            card.put("number", creditCard.getNumber());
                            card.put("exp_year", creditCard.getExpYear().toString());
                            // The month is padded to two digits, for example 3 becomes "03".
                            card.put("exp_month", String.format("%02d", creditCard.getExpMonth()));

                            String zipCode = creditCard.getAddressZip();
                            // A missing zip or name is sent as an empty string rather than left
                            // out.
                            card.put("address_zip", (zipCode != null) ? zipCode : "");

                            String name = creditCard.getName();
                            card.put("name", (name != null) ? name : "");

                            HashMap<String, String> metaData = new HashMap<>();
                            // Records when the card was added, in epoch milliseconds.
                            // updateCustomer reads this value back with Long.valueOf into the
                            // card's add date.
                            metaData.put("added", String.format("%d", System.currentTimeMillis()));

                            Map<String, Object> params = new HashMap<>();
                            params.put("source", card);
                            params.put("metadata", metaData);

                            // Now add the card
                            if (params != null) {
                                // Runs after the current task ends, on the same thread.
                                handler.post(()-> {
                                    try {
                                        ExternalAccount addedCard = customer.getSources().create(params);
                                        if (addedCard != null) {
                                            Log.e("Success!!!");
                                            // The refresh notifies "credit_cards_add_observer"
                                            // only after the card list has been rebuilt.
                                            refreshPaymentInfo(user, "credit_cards_add_observer");
                                        }
                                        else {
                                            Log.e("Stripe: There is some error while adding your credit card");
                                            displayError("There is some error while adding your credit card", "credit_cards_add_observer");
                                        }
                                    }
                                    catch (Exception ex) {
                                        Log.w(ex);
                                        displayError(ex.getMessage(), "credit_cards_add_observer");
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception ex) {
                        Log.w(ex);
                        displayError(ex.getMessage(), "credit_cards_add_observer");
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.e(ex);
            displayError(ex.getMessage(), "credit_cards_add_observer");
        }
    }

    // Refresh payment card information for the given user
    private void refreshPaymentInfo(final User user, final String observer) {
        // Rebuilds paymentOptions from the customer's sources on the background thread. With a
        // null observer, a missing payment id is only logged, while exceptions still show the
        // dialog. "credit_cards_updated_observer" is notified on every successful refresh.
        try {
            // FIRST: A customer must exist before we can refresh payment info
            if (!checkForValidStripeApiKey())
                return;

            final String paymentId = user.getPaymentId();
            if (paymentId == null) {
                Log.e("StripeHandler: Stripe customer ID is required to refresh customer payment info");
                if (observer != null) {
                    displayError("Stripe customer ID is required to refresh customer payment info", observer);
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clear any current payment options
                        clearPayments();

                        // Retrieve customer from stripe
                        Customer customer = Customer.retrieve(paymentId);
                        if (customer != null) {
                            // Success
                            Log.d(String.format("Stripe: refresh payment info success (%s)", paymentId));
                            updateCustomer(customer);
                            if (observer != null) {
                                // The caller's own observer is told first, then the general one.
                                ObservationCenter.getInstance().notifyObservers(observer, (String) null);
                            }
                            ObservationCenter.getInstance().notifyObservers("credit_cards_updated_observer", (String) null);
                        }
                    }
                    catch (Exception ex) {
                        Log.w(ex);
                        displayError(ex.getMessage(), observer);
                    }
                }
            });
        }
        catch (Exception ex) {
            Log.w(ex);
            displayError(ex.getMessage(), observer);
        }
    }

    /**
     * Builds a Stripe order and creates it synchronously on the calling thread, returning the
     * parsed OrderState. The result is null when a precondition fails, Stripe rejects the order or
     * parsing throws. The service level comes from productState, so refreshProducts must have
     * completed first, and the Stripe customer may be created along the way.
     */
    public OrderState submitOrder(OrderState orderState, VehicleSchedule schedule, User user) {
        OrderState newOrderState = null;
        try {
            // Stripe API key and email address must be present to use stripe
            if (!checkForValidStripeApiKey() || Util.isEmpty(user.getEmailAddress())) {
                Log.e("SubmitOrder Error: Email address is required to create customer");
                return newOrderState;
            }
            String emailAddress = user.getEmailAddress();

            // The oil change SKU is the one that carries the computed oil charge at the end.
            String oilChangeSKU = BackendHandler.getInstance().getFirebaseHandler().getConfig().getOilChangeSKU();
            if (Util.isEmpty(oilChangeSKU)) {
                Log.e("SubmitOrder Error: Oil change SKU not available to create order");
                return newOrderState;
            }

            String oilAddonSKU = BackendHandler.getInstance().getFirebaseHandler().getConfig().getOilAddOnSKU();
            if (Util.isEmpty(oilAddonSKU)) {
                Log.e("SubmitOrder Error: Oil addon SKU not available to create order");
                return newOrderState;
            }

            String productId = schedule.getProductId();
            if (Util.isEmpty(productId)) {
                Log.e("SubmitOrder Error: Service level product not specified.");
                return newOrderState;
            }

            // Find the desired product
            StripeProduct primaryProduct = null;

            // Check primary products
            if (!Util.isEmpty(productState.getLevels())) {
                // The schedule's product id must match a package SKU id that was loaded into
                // levels.
                primaryProduct = productState.getLevels().get(productId);
            }

            if (primaryProduct == null) {
                Log.e("SubmitOrder Error: Unable to find product = %s", productId);
                return newOrderState;
            }

            // A sub-product id on the order's primary replaces the schedule's level when it names
            // a known level. An unknown id keeps the schedule's level.
            String subProductId = (orderState.getPrimary() == null) ? "" : orderState.getPrimary().getSubProductId();
            if (!Util.isEmpty(subProductId)) {
                // Find the desired sub-product
                StripeProduct subProduct = null;

                // Check primary products
                if (!Util.isEmpty(productState.getLevels())) {
                    subProduct = productState.getLevels().get(subProductId);
                }

                if (subProduct != null) {
                    primaryProduct = subProduct;
                }
            }

            // We don't have a stripe customer account for this user. Create one before creating order.
            if (!userExistsInStripe(user)) {
                // Customer creation writes the new payment id back to the user, while the order
                // itself is keyed only by the email below.
                createStripeCustomer(user);
            }

            // Build order request parameters
            Map<String, Object> orderParams = new HashMap<>();
            // The currency is fixed to "usd" and the shipping country below to "US".
            orderParams.put("currency", "usd");
            orderParams.put("email", emailAddress);

            // Are we using promocode?
            StripePromoCode promoCode = orderState.getPromoCode();
            if ((promoCode != null) && (!Util.isEmpty(promoCode.getName()))) {
                orderParams.put("coupon", promoCode.getName());
            }

            // Determine workflow
            boolean isOilChangePackage = primaryProduct.getProductId().contains("oil_change");
            if ((!Util.isEmpty(primaryProduct.getScheduleType())) && (primaryProduct.getScheduleType().equals("detailing"))) {
                isOilChangePackage = false;
            }
            if ((!Util.isEmpty(primaryProduct.getScheduleType())) && (primaryProduct.getScheduleType().equals("oil_change"))) {
                isOilChangePackage = true;
            }
            String[] includedAddons = primaryProduct.getPackages();
            if ((includedAddons != null) && (includedAddons.length > 0)) {
                boolean foundOilChange = false;
                for (String addon : includedAddons) {
                    if (addon.contains("oil_change")) {
                        foundOilChange = true;
                        break;
                    }
                }

                isOilChangePackage = (isOilChangePackage ? foundOilChange : false);
            }

            // Allocate used array list
            List<Object> itemList = new LinkedList<Object>();
            // A running charge in the same units as SKU prices. It ends up as the quantity of the
            // oil change SKU line.
            int generatedOilChargeTotal = 0;

            // Reference for overall amount subtotal
            int subTotalAmount = 0;

            // Add included addons to order params
            ArrayList<StripeProduct> includedProducts = orderState.getIncluded();
            // Each included item adds a line at the product's quantity, billed to the taxable SKU
            // when both ids exist. The amount added to subTotalAmount is the taxable amount in
            // that case and the full price otherwise.
            if (!Util.isEmpty(includedProducts)) {
                for (StripeProduct product : includedProducts) {
                    String skuId = product.getProductId();
                    String taxableProductId = product.getTaxableProductId();
                    int taxablePrice = product.getTaxableAmount();

                    if (!Util.isEmpty(skuId) && !Util.isEmpty(taxableProductId)) {
                        Map<String, Object> lineItem = new HashMap<>();
                        lineItem.put("type", "sku");
                        lineItem.put("parent", taxableProductId);
                        lineItem.put("quantity", product.getQuantity());
                        itemList.add(lineItem);

                        // Add the included item pricing to the subtotal subtracted from the primary product
                        subTotalAmount += taxablePrice;
                    }
                    else {
                        // Not a taxable item so default to master skuid
                        Map<String, Object> lineItem = new HashMap<>();
                        lineItem.put("type", "sku");
                        lineItem.put("parent", product.getProductId());
                        lineItem.put("quantity", product.getQuantity());
                        itemList.add(lineItem);

                        // Add the included item pricing to the subtotal subtracted from the primary product
                        int productPrice = product.getPrice();
                        subTotalAmount += productPrice;
                    }
                }
            }

            // The package itself is not added as a line. Instead its price minus the included
            // subtotal goes into the running charge; for example, a package of 8000 with included
            // items of 6500 leaves 1500.
            if (isOilChangePackage) {
                // Oil change packages need some additional pricing logic
                // 1) We start off with our package price
                generatedOilChargeTotal += primaryProduct.getPrice();

                // 2) We reduce the cost of all included oil change items from the package
                generatedOilChargeTotal -= subTotalAmount;

                // 3) We add the cost of any included items that are not oil change related
                // 4) This process is repeated in the following section
            }
            else {
                // Add primary product
                Map<String, Object> lineItem = new HashMap<>();
                // Non-oil-change workflows bill the level SKU directly as one unit. subTotalAmount
                // is still kept for the addon step below.
                lineItem.put("type", "sku");
                lineItem.put("parent", primaryProduct.getProductId());
                lineItem.put("quantity", 1);
                itemList.add(lineItem);
            }

            // Add selected add on's to order params
            ArrayList<StripeProduct> addons = orderState.getAddons();
            if (!Util.isEmpty(addons)) {
                for (StripeProduct product : addons) {
                    String skuId = product.getProductId();
                    String taxableProductId = product.getTaxableProductId();
                    int taxablePrice = product.getTaxableAmount();
                    // Taxable addons bill their taxable SKU and move the rest of their price into
                    // the oil charge. For example, a price of 2000 with a taxable amount of 1200
                    // adds 800, and this happens in either workflow.
                    if (!Util.isEmpty(skuId) && !Util.isEmpty(taxableProductId)) {
                        Map<String, Object> lineItem = new HashMap<>();
                        lineItem.put("type", "sku");
                        lineItem.put("parent", taxableProductId);
                        lineItem.put("quantity", product.getQuantity());
                        itemList.add(lineItem);

                        // Adjust the overall amount subtotal by the extra charges associated with this item
                        int productPrice = product.getPrice();
                        generatedOilChargeTotal += (productPrice - taxablePrice);
                    }
                    else {
                        // Addon to add to oil change?
                        if ((!Util.isEmpty(product.getScheduleType())) && (product.getScheduleType().equals("oil_change"))) {
                            // p=80. primary = oil process; a1.price=15; subTotalAmount=65
                            // because we add the oil change total to our master total we now have 80 + (15 - 65) = 30
                            // 80 + 15 - 65 = 30
                            generatedOilChargeTotal += product.getPrice() - subTotalAmount;
                            // Such addons get no line of their own; their price is folded into the
                            // oil charge instead.
                            continue;
                        }

                        // Not a oilChange item so default to master skuid
                        Map<String, Object> lineItem = new HashMap<>();
                        // Any other addon is billed by its own SKU at its quantity.
                        lineItem.put("type", "sku");
                        lineItem.put("parent", skuId);
                        lineItem.put("quantity", product.getQuantity());
                        itemList.add(lineItem);
                    }
                }
            }

            // Do we need to add a master oil change product? Master Skuid = Oil Change
            if (generatedOilChargeTotal > 0) {
                // A zero or negative total adds no line. The charge is expressed as a quantity of
                // the oil change SKU, so this line's amount is that count times the SKU's unit
                // price. Continuing the examples above, 1500 plus 800 gives a quantity of 2300.
                Map<String, Object> lineItem = new HashMap<>();
                lineItem.put("type", "sku");
                lineItem.put("parent", oilChangeSKU);
                lineItem.put("quantity", generatedOilChargeTotal);
                itemList.add(lineItem);
            }

            // Set items to purchase
            orderParams.put("items", itemList);

            // Now generate shipping information from the user and car details
            Map<String, Object> shippingDetails = new HashMap<>();
            // A missing first or last name becomes "Unknown", so a user with only a first name
            // ships as that name followed by "Unknown".
            shippingDetails.put("name", String.format("%s %s", Util.isEmpty(user.getFirstName()) ? "Unknown" : user.getFirstName(), Util.isEmpty(user.getLastName()) ? "Unknown" : user.getLastName()));

            Map<String, Object> address = new HashMap<>();
            address.put("line1", Util.validateNullString(schedule.getAddress()));
            address.put("city", Util.validateNullString(schedule.getCity()));
            address.put("state", Util.validateNullString(schedule.getState()));
            address.put("country", "US");
            address.put("postal_code", Util.validateNullString(schedule.getZip()));
            shippingDetails.put("address", address);
            orderParams.put("shipping", shippingDetails);

            // Here we submit the shopping order to stripe
            Order order = null;
            try {
                // A failed create is only logged. order stays null, and the parse below turns that
                // into a null result.
                order = Order.create(orderParams);
            }
            catch (Exception ex) {
                Log.w(ex);
            }

            // Did it work?
            newOrderState = parseCreateOrderResponse(order, orderState);
        }
        catch (Exception ex) {
            Log.w(ex);
        }

        return newOrderState;
    }

    /**
     * Turns Stripe's order into a new OrderState. The id and total come from Stripe, the addons
     * and tax lines are matched to the local state, and the primary, package name and product map
     * are copied from the local state. It returns null for a null order or for any exception while
     * parsing.
     */
    public OrderState parseCreateOrderResponse(Order order, OrderState orderState) {
        if (order == null)
            return null;

        OrderState state = null;
        try {
            state = new OrderState();
            String orderId = order.getId();

            // Save the new order Id
            state.setOrderId(orderId);

            // Save amount paid
            long total = order.getAmount();
            state.setTotal(total);

            String oilChargeSku = BackendHandler.getInstance().getFirebaseHandler().getConfig().getOilChangeSKU();

            List<OrderItem> orderItems = order.getItems();
            if (!Util.isEmpty(orderItems)) {
                // Loop through the returned items to parse the data
                long amountTotal = 0;
                // amountTotal sums the amounts of every SKU line that is not an addon; for
                // example, SKU lines of 6500 and 2300 with no addons give 8800.
                ArrayList<OrderItem> oilItems = new ArrayList<>();
                ArrayList<OrderItem> taxItems = new ArrayList<>();

                for (OrderItem orderItem : orderItems) {
                    String itemName = orderItem.getDescription();
                    String itemDesc = orderItem.getParent();

                    // Rules to determine if this is an add on
                    boolean isAddOn = (itemName.contains("dditional")) || ((itemDesc != null) && (itemDesc.contains("_addon")));

                    String objectType = orderItem.getType();
                    if (objectType.equals("sku")) {
                        // Lines billed to the configured oil change SKU are collected, and only
                        // the first of them is used below.
                        if (!Util.isEmpty(orderItem.getParent()) && orderItem.getParent().equals(oilChargeSku)) {
                            oilItems.add(orderItem);
                        }

                        // Sum of the products (not including the additional items and taxes)
                        if (!isAddOn)
                            amountTotal += orderItem.getAmount();
                    }
                    if (objectType.equals("tax")) {
                        taxItems.add(orderItem);
                    }
                }

                // Based on oilItems, set details for primary.
                if (!Util.isEmpty(oilItems)) {
                    // amountTotal is narrowed to int for StripeProduct's price.
                    OrderItem primaryItem = oilItems.get(0);
                    if (primaryItem.getType().equals("sku")) {
                        String itemName = (orderState.getPrimary() != null) ? orderState.getPrimary().getName() : "";
                        state.setPrimary(new StripeProduct(primaryItem.getParent(), itemName, (int)amountTotal));
                    }
                }

                // Set the add ons
                state.setAddons(orderState.getAddons());

                // Set Tax details.
                for(OrderItem taxItem : taxItems) {
                    // When the local state has taxes, every Stripe tax line takes the first local
                    // tax's name; otherwise Stripe's description is used.
                    String description = (!Util.isEmpty(orderState.getTaxes())) ? orderState.getTaxes().get(0).getName() : taxItem.getDescription();
                    state.addTax(new StripeProductTax(description, taxItem.getAmount()), false);
                }
            }

            // Keep the primary product, package name and product map from the local order state
            state.setPrimary(orderState.getPrimary());

            state.setPackageName(orderState.getPackageName());

            state.setBookeoProductMap(orderState.getBookeoProductMap());
        }
        catch (Exception ex) {
            Log.w(ex);
            state = null;
        }

        return state;
    }

    /**
     * Marks the order canceled on Stripe, synchronously. It returns true only when both the
     * retrieve and the update completed without an exception. An empty id or a missing key gives
     * false.
     */
    public boolean cancelOrder(String orderId) {
        if (Util.isEmpty(orderId))
            return false;

        if (!checkForValidStripeApiKey())
            return false;

        boolean success = false;
        try {
            success = true;
            Order orderToCancel = Order.retrieve(orderId);
            Map<String, Object> params = new HashMap<>();
            params.put("status", "canceled");
            orderToCancel.update(params);
        } catch (Exception ex) {
            Log.w(ex);
            success = false;
        }

        return success;
    }

    /**
     * Returns Stripe's status string for the order, blocking the calling thread. It returns null
     * for an empty id, a missing key or any failure.
     */
    public String getOrderStatus(String orderId) {
        if (Util.isEmpty(orderId))
            return null;

        if (!checkForValidStripeApiKey())
            return null;

        String status = null;
        try {
            Order order = Order.retrieve(orderId);
            status = order.getStatus();
        } catch (Exception ex) {
            Log.w(ex);
            status = null;
        }

        return status;
    }

    // Clears payment options
    private void clearPayments() {
        // Errors are logged and swallowed, so a refresh still goes on to the retrieve.
        try {
            if (paymentOptions != null)
                paymentOptions.clearPayments();
        }
        catch (Exception ex) {
            Log.w(ex);
        }
    }

    // Adds the customer's cards to the payment options and marks the default one
    private void updateCustomer(Customer customer) {
        // Appends one PaymentCard per customer source and does not clear first, so callers run
        // clearPayments beforehand. Each source is cast to a Stripe Card; a source of another kind
        // throws, which ends the loop and keeps the cards added so far.
        String defaultCardId = null;
        if (customer != null) {
            try {
                defaultCardId = customer.getDefaultSource();
                List<ExternalAccount> cards = customer.getSources().getData();
                if (cards != null) {
                    // Save a list of available payment options
                    for (ExternalAccount card : cards) {
                        // Any information we need from this stripe credit card?
                        String sourceId = card.getId();
                        String cardNumber = ((com.stripe.model.Card) card).getLast4();
                        String expMonth = String.format("%02d", ((com.stripe.model.Card) card).getExpMonth());

                        String expYear = ((com.stripe.model.Card) card).getExpYear().toString();
                        // Keeps the last two digits, for example 2027 becomes "27". A shorter
                        // string is kept whole.
                        expYear = expYear.substring(Math.max(0,expYear.length()-2));

                        String cardType = ((com.stripe.model.Card) card).getBrand();
                        String name = ((com.stripe.model.Card) card).getName();
                        String zip = ((com.stripe.model.Card) card).getAddressZip();

                        // Create new payment card model
                        PaymentCard creditCard = new PaymentCard(cardType, cardNumber, expMonth, expYear);

                        // The CVC is not available, so it is masked
                        creditCard.setCvc("***");

                        // Save other fields
                        creditCard.setName(name);
                        creditCard.setZip(zip);
                        creditCard.setSourceId(sourceId);

                        // Copied into a HashMap before reading. The "added" value written by
                        // addCardToCustomer is parsed as epoch milliseconds.
                        HashMap<String, String> meta = new HashMap<>(((com.stripe.model.Card)card).getMetadata());
                        if (meta.containsKey("added")) {
                            creditCard.setAddDate(Long.valueOf(meta.get("added")));
                        }

                        // Determine if this card is default
                        if (sourceId.equals(defaultCardId)) {
                            creditCard.setDefault(true);
                            paymentOptions.setPaymentCard(creditCard);
                        }
                        paymentOptions.addPaymentCard(creditCard);
                    }
                }
            }
            catch (Exception ex) {
                Log.w(ex);
            }
        }
    }

    // Checks for a valid stripe API key before trying any other operation
    private boolean checkForValidStripeApiKey() {
        // Copies the configured key into the process-wide Stripe.apiKey on every check, so the
        // calls that follow use the latest key. An empty key shows the error dialog with no
        // observer and returns false.
        boolean valid = false;
        try {
            String key = BackendHandler.getInstance().getFirebaseHandler().getConfig().getStripeAPIKey();
            if (Util.isEmpty(key)) {
                Log.e("StripeHandler: Stripe API key unavailable");
                displayError("Stripe API key unavailable", null);
                return valid;
            }

            Stripe.apiKey = key;
            valid = true;
        }
        catch (Exception ex) {
            Log.w(ex);
        }

        return valid;
    }

    /**
     * A card is valid only if it expires before none of the schedules; one schedule later than its
     * expiry is enough to reject it. Scheduled times are passed to Date as epoch milliseconds.
     */
    private boolean isValidCardForUpcomingSchedules(PaymentCard card, ArrayList<VehicleSchedule> confirmedSchedules) {
        boolean valid = true;
        for (VehicleSchedule schedule : confirmedSchedules) {
            if (card.expiresBeforeDate(new Date(schedule.getDateScheduled()))) {
                // The card expires before this schedule
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Collects, in list order, the source ids of every available card other than confirmedCard
     * that stays valid for all the given schedules.
     */
    private ArrayList<String> nextValidCardsListForUpcomingSchedules(String confirmedCard, ArrayList<VehicleSchedule> confirmedSchedules) {
        ArrayList<String> cardIds = new ArrayList<String>();
        ArrayList<PaymentCard> availableOptions = BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions();
        for (PaymentCard card : availableOptions) {
            if (card.getSourceId().equals(confirmedCard)) {
                // don't care about card we have selected for approval
                continue;
            }

            if (isValidCardForUpcomingSchedules(card, confirmedSchedules)) {
                cardIds.add(card.getSourceId());
            }
        }

        return cardIds;
    }

    // Notifies observers of this error if passed and shows an error dialog
    private void displayError(String text, String observer) {
        // An empty message returns before the observer is told, so an exception without a message
        // produces neither a notification nor a dialog.
        if (Util.isEmpty(text))
            return;

        // Tell whoever is interested about this information
        if (observer != null) {
            // The observer only gets a null payload; the message itself goes to the dialog below.
            ObservationCenter.getInstance().notifyObservers(observer, (String) null);
        }

        // The dialog is shown on the UI thread through the running MainActivity, since this method
        // is also called from the handler thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SlickDialog.createSlickDialog("Unable to complete request", text, "OK", null, null);
            }
        });
    }
}
