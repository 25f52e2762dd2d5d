package com.alvero.fragment;

/**
 * Both methods run the same two animations on favoritesLayout and differ only in showing (0) or
 * removing (8) favoriteRestaurantImage.
 */
final class ImageLoadCallback implements com.squareup.picasso.e {
    final CollectionFragment fragment;
    final float scale;

    ImageLoadCallback(CollectionFragment collectionFragment, float f) {
        this.fragment = collectionFragment;
        this.scale = f;
    }

    @Override
    public final void a() {
        CollectionFragment collectionFragment = this.fragment;
        collectionFragment.favoriteRestaurantImage.setVisibility(0);
        // The value passed is (int)(scale * 60): scale 2.0 gives 120, 1.5 gives 90.
        at.wirecube.additiveanimations.a.f.a(collectionFragment.favoritesLayout).b(400L).g((int) (this.scale * 60.0f)).a();
        at.wirecube.additiveanimations.a.f.a(collectionFragment.favoritesLayout).b(400L).g(0).a(3000L).a(new at.wirecube.additiveanimations.a.f.a_2() {

            @Override
            public final void a() {
            }
        }).a();
    }

    @Override
    public final void b() {
        CollectionFragment collectionFragment = this.fragment;
        collectionFragment.favoriteRestaurantImage.setVisibility(8);
        at.wirecube.additiveanimations.a.f.a(collectionFragment.favoritesLayout).b(400L).g((int) (this.scale * 60.0f)).a();
        at.wirecube.additiveanimations.a.f.a(collectionFragment.favoritesLayout).b(400L).g(0).a(3000L).a(new at.wirecube.additiveanimations.a.f.a_2() {

            @Override
            public final void a() {
            }
        }).a();
    }
}
