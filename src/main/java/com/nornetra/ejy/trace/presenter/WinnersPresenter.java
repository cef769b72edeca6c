/*
 * Sits between WinnersActivity and WinnersModelImple: it reads the activity id and type from the
 * view, starts the requests, and applies the results to the view. The prize list and the record
 * list are independent, and each uses a page counter held by the view. A counter of 0 means
 * nothing has been loaded yet, so results replace the list; on later pages they are appended.
 * Every success or fault callback ends by dismissing the loading dialog that onLoading shows.
 */
package com.nornetra.ejy.trace.presenter;

import android.content.Context;

import com.nornetra.ejy.model.GetPrizeList;
import com.nornetra.ejy.model.GetPrizeListForDuring;
import com.nornetra.ejy.trace.WinnersActivity;
import com.nornetra.ejy.trace.model.WinnersModelImple;

import java.util.ArrayList;

public class WinnersPresenter {

    private WinnersActivity winnersView;
    private WinnersModelImple winnersModel;

    public WinnersPresenter(WinnersActivity winnersView){
        this.winnersView = winnersView;
        this.winnersModel = new WinnersModelImple();
    }

    /**
     * 获取获奖名单列表
     * @param pages		页数
     */
    public void getPrizeList(Context context, int pages){
        // The winner list always asks for 10 rows per page; the record query sends no count at
        // all.
        winnersModel.getPrizeList(context, winnersView.getDuringId(), pages, 10, this);
    }

    /**
     * 获取获奖记录列表
     * @param pages		页数
     */
    public void getPrizeListForDuring(Context context, int pages){
        winnersModel.getPrizeListForDuring(context, winnersView.getDuringId(), winnersView.getDuringType(), pages, this);
    }

    /**
     * 加载数据中
     */
    public void onLoading() {
        winnersView.showLoadingDialog();
    }

    /**
     * 获取获奖记录列表成功
     */
    public void loadRecordSuccess(ArrayList<GetPrizeListForDuring.PrizeForDuring> list) {
        if(list != null && !list.isEmpty()){
            // A counter of 0 marks the first page, so the list is replaced instead of appended.
            // The counter only advances when rows arrive, so an empty or failed page leaves it
            // unchanged.
            if(winnersView.getRecordPages() == 0){
                winnersView.setRecordList(list);
            } else {
                winnersView.addRecordList(list);
            }

            winnersView.addRecordPages();
        } else {
            if(winnersView.getRecordPages() == 0){
                winnersView.showToast("没有获奖记录！");
                // An empty or null first page is still handed to setRecordList; the record path
                // shows a toast in both empty cases.
                winnersView.setRecordList(list);
            } else {
                winnersView.showToast("没有更多记录！");
            }
        }

        winnersView.dismLoadingDialog();
    }

    /**
     * 获取获奖记录列表失败
     */
    public void loadRecordFault(String msg) {
        // A failure before any page has loaded clears the record list; once rows are loaded they
        // stay and only the message is shown.
        if(winnersView.getRecordPages() == 0){
            winnersView.clearRecord();
        }

        winnersView.showToast(msg);
        winnersView.dismLoadingDialog();
    }

    /**
     * 获取获奖名单列表成功
     */
    public void loadPrizeSuccess(ArrayList<GetPrizeList.Prize> list) {
        if(list != null && !list.isEmpty()){
            if(winnersView.getPrizePages() == 0){
                winnersView.setPrizeList(list);
            } else {
                winnersView.addPrizeList(list);
            }

            winnersView.addPrizePages();
        } else {
            // Unlike loadRecordSuccess, an empty prize page shows no toast at either counter
            // value.
            if(winnersView.getPrizePages() == 0){
                winnersView.setPrizeList(list);
            }
        }

        winnersView.dismLoadingDialog();
    }

    /**
     * 获取获奖名单列表失败
     */
    public void loadPrizeFault(String msg) {
        if(winnersView.getPrizePages() == 0){
            winnersView.clearPrize();
        }

        winnersView.showToast(msg);
        winnersView.dismLoadingDialog();
    }
}
