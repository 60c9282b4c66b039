/*
 * Lists the offer kinds, each tied to a color, a label string and a card background drawable, with
 * labels read through the static context in DBuyApplication. valuesTextList gives every label in
 * declaration order, while valuesList leaves Only out.
 */
package br.com.norrera.app.models;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;

import java.util.ArrayList;
import java.util.List;

public enum OfferType {
    Gift(R.color.offer_gift, R.string.offer_gift, R.drawable.bg_card_red),
    Only(R.color.offer_only, R.string.offer_only, R.drawable.bg_card_pink),
    DiscountPercent(R.color.offer_dicount_percent, R.string.offer_dicount_percent, R.drawable.bg_card_yellow),
    FromTo(R.color.offer_from_to, R.string.offer_from_to, R.drawable.bg_card_orange),
    BuyWin(R.color.offer_buy_win, R.string.offer_buy_win, R.drawable.bg_card_purple),
    DiscountValue(R.color.offer_discount_value, R.string.offer_discount_value, R.drawable.bg_card_green);

    public final int resourceColor, resourceText, resourceCardBg;

    OfferType(int color, int text, int cardBg) {
        this.resourceColor = color;
        this.resourceText = text;
        this.resourceCardBg = cardBg;
    }

    @Override
    public String toString() {
        // Localized label; it depends on the device language, so name() is the stable identifier.
        return DBuyApplication.context.getString(resourceText);
    }

    public static CharSequence[] valuesTextList() {
        OfferType[] offerTypeArray = OfferType.values();
        CharSequence[] types = new CharSequence[offerTypeArray.length];
        int index = 0;
        for (OfferType offerType : offerTypeArray) {
            types[index++] = DBuyApplication.context.getText(offerType.resourceText);
        }
        return types;
    }

    public static List<OfferType> valuesList() {
        List<OfferType> values = new ArrayList<OfferType>();

        for (OfferType offerType : OfferType.values()) {
            values.add(offerType);
        }
        // Only is removed after copying, so the returned list holds five kinds and its indexes no
        // longer match ordinal(): DiscountPercent sits at 1 here but has ordinal 2.
        values.remove(OfferType.Only);
        return values;
    }
}
