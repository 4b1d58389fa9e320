/*
 * Binds a list of expense entries to RecyclerView rows, showing each row either as a deposit or as
 * a consumption depending on the entry's type. Every row's creation time is reformatted by
 * setTime, and its amounts are printed with two decimals. bind stores the row position as the item
 * view's tag, and the one shared mClick listener reads that tag back to report the tapped position
 * to the registered OnListClickListener.
 */
package cn.beltalia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.beltalia.R;
import cn.beltalia.bean.ExpenseCalendarBean;
import cn.beltalia.util.OnListClickListener;

import java.util.List;

public class VipExpenseAdatper extends RecyclerView.Adapter<VipExpenseAdatper.ViewHolder> {

    /**
     * Kept from the constructor but not read anywhere else in this class.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ExpenseCalendarBean> mList;
    /**
     * Receives the tapped position from mClick; it must be set before a row is tapped, because
     * mClick calls it directly.
     */
    private OnListClickListener onListClickListener;

    public void setOnListClickListener(OnListClickListener onListClickListener) {
        this.onListClickListener = onListClickListener;
    }

    public VipExpenseAdatper(Context context, List<ExpenseCalendarBean> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.vip_expense_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mList.get(position), position);
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Keeps only the part before the first space and splits it on '-'; with exactly three pieces
     * a, b, c it returns a年b月c日, and any other count returns an empty string.
     */
    private String setTime(String time) {
        String newTime = "";
        String[] times = time.split(" ");
        String[] nyd = times[0].split("-");
        if (nyd.length == 3) {
            newTime = nyd[0] + "年" + nyd[1] + "月" + nyd[2] + "日";
        }
        return newTime;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private LinearLayout llconsume;
        private LinearLayout lldeposit;
        private TextView tvtimedeposit;
        private TextView tvdeposit;
        private TextView tvgive;
        private TextView tvtimeconsume;
        private TextView tvdeduct;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.llconsume = (LinearLayout) itemView.findViewById(R.id.ll_consume);
            this.lldeposit = (LinearLayout) itemView.findViewById(R.id.ll_deposit);

            this.tvtimedeposit = (TextView) itemView.findViewById(R.id.tv_time_deposit);
            this.tvdeposit = (TextView) itemView.findViewById(R.id.tv_deposit);
            this.tvgive = (TextView) itemView.findViewById(R.id.tv_give);

            this.tvtimeconsume = (TextView) itemView.findViewById(R.id.tv_time_consume);
            this.tvdeduct = (TextView) itemView.findViewById(R.id.tv_deduct);
        }

        public void bind(ExpenseCalendarBean model, int position) {
            // The position tag is what mClick reads back, so it is rewritten on every bind to
            // match the row currently shown.
            itemView.setTag(position);
            itemView.setOnClickListener(mClick);

            // Type 0 shows only the deposit block; any other type shows only the consume block.
            if (model.getType() == 0) {
                llconsume.setVisibility(View.GONE);
                lldeposit.setVisibility(View.VISIBLE);
            } else {
                llconsume.setVisibility(View.VISIBLE);
                lldeposit.setVisibility(View.GONE);
            }

            // Both time views are filled, whichever block is visible, so switching the block needs
            // no extra text update.
            tvtimedeposit.setText(setTime(model.getCreate_time()));
            tvtimeconsume.setText(setTime(model.getCreate_time()));

            // Each amount is shown with two decimals, so 12.5 becomes 12.50, using the default
            // locale's decimal separator.
            tvdeposit.setText(String.format("%.2f", model.getDeposit()));
            tvgive.setText(String.format("%.2f", model.getBonus()));
            tvdeduct.setText(String.format("%.2f", model.getCost()));
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the Integer set in bind, so unboxing gives the adapter position.
            int position = (Integer) view.getTag();
            onListClickListener.onItemClick(position);
        }
    };
}
