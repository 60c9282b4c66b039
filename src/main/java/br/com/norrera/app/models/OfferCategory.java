/*
 * Lists the offer categories, each tied to three Android resource ids: a list icon, a map-pin
 * marker and a label string. Both label methods read strings through the static context in
 * DBuyApplication, so that context must be set before they run. Category positions matter:
 * valuesTextList yields labels in values() order, and Pickup.createOffersQuery turns list indexes
 * back into constants by that same order.
 */
package br.com.norrera.app.models;

import br.com.norrera.app.DBuyApplication;
import br.com.norrera.app.R;

public enum OfferCategory {
    /**
     * Declaration order is the index used by Pickup.createOffersQuery, and name() is what that
     * query writes into SQL, so reordering or renaming a constant changes which stored offers
     * match.
     */
    FoodsAndDrinks(R.drawable.ic_alimentos, R.drawable.ic_pin_alimentos, R.string.offer_category_foods),
    Pet(R.drawable.ic_animais, R.drawable.ic_pin_animais, R.string.offer_category_pet),
    SportAndEntertainment(R.drawable.ic_lazer, R.drawable.ic_pin_lazer, R.string.offer_category_sports),
    Home(R.drawable.ic_casa, R.drawable.ic_pin_casa, R.string.offer_category_home),
    EletronicsAndMobiles(R.drawable.ic_eletronicos, R.drawable.ic_pin_eletronicos, R.string.offer_category_eletronics),
    MusicAndVideo(R.drawable.ic_musica, R.drawable.ic_pin_musica, R.string.offer_category_music),
    BabyProducts(R.drawable.ic_criancas, R.drawable.ic_pin_criancas, R.string.offer_category_kids),
    FashionAndBeauty(R.drawable.ic_beleza, R.drawable.ic_pin_beleza, R.string.offer_category_beauty),
    Health(R.drawable.ic_saude, R.drawable.ic_pin_saude, R.string.offer_category_health),
    Vehicles(R.drawable.ic_veiculos, R.drawable.ic_pin_veiculos, R.string.offer_category_vehicles),
    BooksAndPapers(R.drawable.ic_livros, R.drawable.ic_pin_livros, R.string.offer_category_books),
    Office(R.drawable.ic_escritorios, R.drawable.ic_pin_escritorio, R.string.offer_category_office),
    Restaurants(R.drawable.ic_restaurantes, R.drawable.ic_pin_restaurantes, R.string.offer_category_restaurants),
    Services(R.drawable.ic_servicos, R.drawable.ic_pin_servicos, R.string.offer_category_services),
    Others(R.drawable.ic_outros, R.drawable.ic_pin_outros, R.string.offer_category_others);

    public final int resourceIcon, resourceMarker, resourceText;

    OfferCategory(int icon, int marker, int text) {
        this.resourceIcon = icon;
        this.resourceMarker =  marker;
        this.resourceText = text;
    }

    @Override
    public String toString() {
        // Returns the localized label, which changes with the device language; use name() where a
        // stable key is needed.
        return DBuyApplication.context.getString(resourceText);
    }

    public static CharSequence[] valuesTextList() {
        OfferCategory[] offerCategoryArray = OfferCategory.values();
        CharSequence[] labels = new CharSequence[offerCategoryArray.length];
        int index = 0;
        for (OfferCategory offerCategory : offerCategoryArray) {
            // getText keeps any styling of the string resource, which getString in toString drops;
            // slot i holds the label of values()[i].
            labels[index++] = DBuyApplication.context.getText(offerCategory.resourceText);
        }
        return labels;
    }
}
