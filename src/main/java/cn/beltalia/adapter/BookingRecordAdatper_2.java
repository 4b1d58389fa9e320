/*
 * Fills list rows from booking records, taking each row's data from the OrderInfo inside its
 * TableRecord. A row shows the restaurant name, a booking line built from date, time and table
 * name, and an ordered-dishes summary that appears only when the quantity is positive. Tapping the
 * summary opens DishesListActivity for that order. Tapping the order button stores the row's
 * OrderInfo in the application object, then opens OrderDishesActivity with the restaurant detail
 * and id given to the constructor. The constructor casts its context to Activity, so the adapter
 * must be created with an Activity.
 */
package cn.beltalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.FoodApp;
import cn.beltalia.R;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.ui.DishesListActivity;
import cn.beltalia.ui.OrderDishesActivity;
import cn.beltalia.util.DateTimeUtil;

import java.util.List;

/**
 * 预订记录
 */
public class BookingRecordAdatper_2 extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;
    private List<TableRecord> mList;
    /**
     * Overwritten with the current row's OrderInfo on every getView call. The click handlers never
     * read this field; they fetch the order again from the row's record.
     */
    private OrderInfo oi;
    private Context mContext;
    private RestaurantDetail mRestaurantDetail;
    private String restaurantID;
    /**
     * Application object taken in the constructor; the order button writes the chosen order into
     * it through setAvailableTable.
     */
    private FoodApp foodApp;

    public BookingRecordAdatper_2(Context context, List<TableRecord> list,RestaurantDetail rd,String resId) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mRestaurantDetail = rd;
        restaurantID = resId;
        // Throws ClassCastException unless the context is an Activity.
        foodApp=(FoodApp)((Activity)context).getApplication();
    }


    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Reuses a recycled row when one is given. Its ViewHolder is read back from the plain tag, so
     * findViewById runs only when a row is first inflated.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        final TableRecord tr;
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.bookingrecord_2, parent, false);
            holder = new ViewHolder();
            holder.linear_has_order=(LinearLayout)view.findViewById(R.id.linear_has_order);
            holder.recordView = (TextView) view.findViewById(R.id.recordView);
            holder.recordResNameView = (TextView) view.findViewById(R.id.recordResNameView);
            holder.orderDishBtn=(Button)view.findViewById(R.id.orderDishButton);
            holder.orderDishesView=(TextView)view.findViewById(R.id.ordered_dishes_txt_2);
            holder.jiange_view=view.findViewById(R.id.jiange_view);

            // The holder goes in the untagged slot, and the record is stored under key_tag later
            // on. The two tags coexist on the same view.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        tr = mList.get(position);
        oi  = tr.getOrderInfo();

        String tableName = oi.getTableName();
        String ResName = oi.getRes_name();
        String time = oi.getBook_date() + " " + oi.getReceive_time();

        //控制是否显示菜单的布局
        if(!TextUtils.isEmpty(oi.getQty())&&Integer.parseInt(oi.getQty())>0){
            // Reached only when the quantity string is non-empty and parses to a number above
            // zero. For example, qty "3" and amt "120" show 已点3个菜，120元.
            holder.linear_has_order.setVisibility(View.VISIBLE);
            final String dishesCount = "已点"+oi.getQty()+"个菜，"+oi.getAmt()+"元";
            holder.orderDishesView.setText(dishesCount);
        } else {
            // An empty quantity or "0" hides the whole dishes block.
            holder.linear_has_order.setVisibility(View.GONE);
        }

        // Set again on every bind so that a recycled row opens the order of the record it now
        // shows (the final tr), not the one it was first built for.
        holder.orderDishesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderInfo rowOrder = tr.getOrderInfo();
                Intent intent = new Intent(mContext,DishesListActivity.class);
                intent.putExtra("orderId",rowOrder.getOrderId());
                intent.putExtra("restaurantID",rowOrder.getRes_id());
                mContext.startActivity(intent);
            }
        });


        // The date and receive time are joined with a space into one string before
        // DateTimeUtil.getLongHHMM formats it.
        holder.recordView.setText("您于" + DateTimeUtil.getLongHHMM(time) + "预订了" + tableName);
        holder.recordResNameView.setText(ResName);
        // The record is stored on the row so the order button can read the row's current record at
        // click time.
        view.setTag(R.string.key_tag, tr);


        // The separator view is hidden when the list holds exactly one record.
        if(mList.size()==1){
            holder.jiange_view.setVisibility(View.GONE);

        }

        final View rowView = view;
        holder.orderDishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored table first, then sets it to the OrderInfo of the record
                // currently tagged on this row.
                foodApp.setAvailableTable(null);
                OrderInfo oi=((TableRecord)rowView.getTag(R.string.key_tag)).getOrderInfo();
                foodApp.setAvailableTable(oi);
                goToOrderDishes(false);
            }
        });




        return view;
    }

    /**
     * isJustScan must not be null, because the if unboxes it. The extra is added only when the
     * value is true, so the receiver sees no key at all for false.
     */
    public void goToOrderDishes(Boolean isJustScan){
        Intent intent = new Intent(mContext, OrderDishesActivity.class);
        intent.putExtra("RestaurantDetail", mRestaurantDetail);
        intent.putExtra("restaurantID", restaurantID);
        if(isJustScan){
            intent.putExtra("isJustScan",isJustScan);
        }
        // The context is cast to Activity again in the next step to apply the slide transition.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

    }

    private static class ViewHolder {
        private TextView recordView;
        private TextView recordResNameView;
        private Button orderDishBtn;
        private TextView orderDishesView;
        private LinearLayout linear_has_order;
        private View jiange_view;
    }
}
