/*
 * Binds a list of VipFoodBean to RecyclerView rows, one per dish. Each row is created from
 * menu_datail_item and filled with name, quantity and price in onBindViewHolder.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.VipFoodBean;

import java.util.List;

/**
 * 账单菜品明细：菜名、数量、单价
 */
public class MenuDatailAdatper extends RecyclerView.Adapter<MenuDatailAdatper.ViewHolder> {

    private LayoutInflater mInflater;
    private List<VipFoodBean> mList;

    public MenuDatailAdatper(Context context, List<VipFoodBean> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.menu_datail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VipFoodBean model = mList.get(position);
        holder.tvName.setText(model.getName());
        // String.valueOf accepts whatever type getQty returns; a quantity of 3 shows as "x3".
        holder.tvQty.setText(String.format("x%s", String.valueOf(model.getQty())));
        // A price of 25 shows as "25元".
        holder.tvPrice.setText(String.format("%s元", String.valueOf(model.getDish_price())));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the three text views once per row, so binding only has to set text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvQty;
        private TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
