/*
 * The Feed tab, which lists posts as rows of author, message, and like and comment counts. When
 * the view is created it first shows HomeActivity's cached list, and the base class then calls
 * refreshContent, which loads the feed through the injected FeedRepository. A successful load
 * replaces the rows, records the newest post as seen and updates the bottom navigation badge. The
 * items list mirrors the shown rows one to one. Because of that, positions from a post's detail
 * screen index straight into it in showFullMessageChange and onPostDeleted.
 */
package prilatia.net.optixapp.feed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.fragments.ListRowAdapter.Row;
import prilatia.net.optixapp.fragments.MainNavigationFragment;

import static prilatia.net.optixapp.utilities.rx.RxExtensionsKt.withDefaultThreading;

/** The Feed tab: the venue's posts, newest first. Showing them marks the feed as seen. */
public class FeedFragment extends MainNavigationFragment {

    @Inject
    FeedRepository feedRepository;

    private final List<FeedItem> items = new ArrayList<>();

    public static FeedFragment instance(Parcelable scrollState) {
        return withScrollState(new FeedFragment(), scrollState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens in onAttach, so feedRepository is set before onViewCreated triggers
        // the first load.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cache is shown before super.onViewCreated, which calls refreshContent(false). The
        // page therefore has rows while the network load runs, and the load replaces them when it
        // arrives.
        showItems(((HomeActivity) requireActivity()).getCachedFeedList());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getNavigationId() {
        return R.id.navigation_icon_2;
    }

    @Override
    public int getPageTitleResId() {
        return R.string.main_navigation_item_feed_title;
    }

    @Override
    public void refreshContent(boolean locationChanged) {
        // The feed does not depend on location, so it reloads whatever locationChanged is.
        refreshFeed();
    }

    public void refreshFeed() {
        // The subscription goes into disposables, which the base class clears in onDestroyView. A
        // failed load leaves the current rows in place.
        disposables.add(withDefaultThreading(feedRepository.getFeed()).subscribe(feed -> {
            showItems(feed);
            feedRepository.markSeen(feed);
            ((HomeActivity) requireActivity()).setBottomNavigationNotification();
        }, error -> { }));
    }

    /** Applies what the post's detail screen changed: its comments and the member's like. */
    public void showFullMessageChange(int feedPosition, int commentCount, int likes, int likeCount) {
        // The position matches a row index, because showItems builds exactly one row per item, in
        // the same order.
        FeedItem item = items.get(feedPosition);
        item.commentCount = commentCount;
        // The like count is reduced to a flag: likes 1 gives liked true, and 0 gives false.
        item.liked = likes > 0;
        item.likeCount = likeCount;
        // A copy is passed because showItems clears items before adding the list. Passing items
        // itself would empty it and show nothing.
        showItems(new ArrayList<>(items));
    }

    public void onPostDeleted(int feedPosition) {
        items.remove(feedPosition);
        showItems(new ArrayList<>(items));
    }

    private void showItems(List<FeedItem> feed) {
        items.clear();
        items.addAll(feed);
        List<Row> rows = new ArrayList<>();
        for (FeedItem item : items) {
            // An item by "Ana" saying "Hi" gives the title "Ana: Hi". The detail is
            // feed_item_counts filled with the like count, " ♥" only when liked, and the comment
            // count.
            rows.add(new Row(item.author + ": " + item.message, getString(R.string.feed_item_counts,
                    item.likeCount, item.liked ? " \u2665" : "", item.commentCount), null));
        }
        showRows(rows);
    }
}
