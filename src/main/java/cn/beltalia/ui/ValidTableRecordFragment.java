/*
 * Fragment that shows a one-line summary of the booking that the host MainActivity holds as its
 * cancel-table record. The text comes from that record's OrderInfo: creation time, restaurant,
 * table and restaurant phone. The back button swaps this fragment for MineMessageFragment through
 * the MineFragment helpers.
 */
package cn.beltalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.beltalia.MainActivity;
import cn.beltalia.R;
import cn.beltalia.bean.OrderInfo;
import cn.beltalia.bean.TableRecord;
import cn.beltalia.util.DateTimeUtil;

import com.androidquery.AQuery;

public class ValidTableRecordFragment extends Fragment {

    private MainActivity mainFragmentTabs;
    private AQuery aQuery = null;

    /**
     * Back removes this fragment under its simple class name, then attaches MineMessageFragment
     * using its full class name for both arguments.
     */
    private void setTitle() {
        aQuery.id(R.id.backButton).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MineFragment.remove(getActivity(), ValidTableRecordFragment.class.getSimpleName());
                MineFragment.attach(getActivity(), MineMessageFragment.class.getName(),
                        MineMessageFragment.class.getName());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cancel_table, container, false);
        aQuery = new AQuery(getActivity(), view);
        setTitle();
        // The host must be a MainActivity, and it must already hold a TableRecord, because its
        // OrderInfo is read without a check.
        mainFragmentTabs = (MainActivity) getActivity();
        aQuery.id(R.id.cancelButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TableRecord tr = mainFragmentTabs.getCancelTableOrderInfo();
        OrderInfo oi = tr.getOrderInfo();

        String tableName = oi.getTableName();
        String ResName = oi.getRes_name();
        String time = oi.getCreate_time();

        // Produces "您于" + the creation time reduced by DateTimeUtil.getLongHHMM + "预订了" +
        // restaurant name + table name, then a line break and "电话：" with the phone.
        String desc = "您于" + DateTimeUtil.getLongHHMM(time) + "预订了" + ResName + tableName + " \n电话：" + oi.getRes_tel();

        aQuery.id(R.id.descView).text(desc);
        return view;
    }
}
