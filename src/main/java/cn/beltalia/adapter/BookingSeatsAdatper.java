/*
 * Pages booking seats: each BookingSeatsKeyValue becomes one page, with its key as the page title
 * and its value list shown in that page's ListView. Every bind builds a new
 * BookingSeatsItemAdatper for the page, passing along the restaurant id, detail and timestamp.
 * That same object serves as the ListView's adapter and as its item click listener.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.beltalia.R;
import cn.beltalia.bean.BookingSeatsItem;
import cn.beltalia.bean.BookingSeatsKeyValue;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.widgets.viewpager.RecyclingPagerAdapter;

import java.util.List;

public class BookingSeatsAdatper extends RecyclingPagerAdapter {

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<BookingSeatsKeyValue> mList = null;
    private RestaurantDetail mRestaurantDetail;
    private String restaurantID;
    /**
     * Passed unchanged to every page's item adapter.
     */
    private long timestamp;

    public BookingSeatsAdatper(Context context, List<BookingSeatsKeyValue> list, String resId,RestaurantDetail rd,long timestamp) {
        mContext=context;
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
        restaurantID = resId;
        this.timestamp = timestamp;
        mRestaurantDetail=rd;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the key of the entry at that position.
        return mList.get(position).key;
    }

    public View getView(int position, View convertView, ViewGroup container) {

        View view;
        final ViewHolder holder;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.booking_seats_item,
                    container, false);
            holder = new ViewHolder();

            holder.mainListView = (ListView) view
                    .findViewById(R.id.mainListView);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A recycled page gets a fresh item adapter built from its own seat list, so it never
        // shows the seats of its previous page.
        List<BookingSeatsItem> seats = mList.get(position).value;
        BookingSeatsItemAdatper itemAdatper = new BookingSeatsItemAdatper(mContext, seats, restaurantID,mRestaurantDetail,timestamp);
        holder.mainListView.setAdapter(itemAdatper);
        // The item adapter also handles row clicks, through its onItemClick.
        holder.mainListView.setOnItemClickListener(itemAdatper);
        return view;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    private static class ViewHolder {
        ListView mainListView;
    }
}
