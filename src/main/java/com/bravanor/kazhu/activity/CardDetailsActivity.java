/*
 * Shows a hotel's membership cards in a grid and lets the user pick two of them to compare.
 * initData shows the progress view and requests the cards for the hotel id. The callback stores
 * the list and posts messages to CardHandler, which toggles the progress view and calls addCards
 * to inflate one cell per card. onStartCompare switches comparison mode on or off through
 * isStartComp and rebuilds the grid. In that mode, taps add or remove cards from
 * mSelectCardGroups, and onCompare sends their joined ids to CardCompareActivity; otherwise a tap
 * opens that activity with a single id.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.GetCards;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.bravanor.kazhu.widget.FixGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 会员卡信息activity
 */
public class CardDetailsActivity extends BaseActivity {
    /**
     * Key under which mHotelGroup is written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String EXTRA_CARDS = "cards";
    /**
     * Message code whose obj is a Boolean: true shows the progress layout, false hides it.
     */
    private static final int HANDLER_GETCARDS_PROGRESS = 1;
    private static final int HANDLER_REFRESS_VIEW = 2;
    private HotelGroups.HotelGroup mHotelGroup = null;
    private List<GetCards.Card> mHotelCards = null;
    private FixGridLayout mLayoutFixGrid = null;
    private List<RelativeLayout> mLayoutCards = null;
    private CardHandler mHandler = null;
    /**
     * Cards picked in comparison mode, at most two; addCards replaces it with a new empty list
     * every time it runs.
     */
    private List<GetCards.Card> mSelectCardGroups = new ArrayList<GetCards.Card>();
    private Button mBtncompare;
    private LinearLayout mCompare;
    private TextView mTvCompare;
    private String mId;
    private RelativeLayout mLayoutprogress;
    private RelativeLayout mLayoutfail;
    /**
     * True while comparison mode is on; it sets the icon alpha in addCards and what a card tap
     * does.
     */
    private boolean isStartComp = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, mId is null and String.valueOf in initData sends the text "null"
        // as the id.
        mId = getIntent().getStringExtra("hotelid");
        // The handler must exist before initData or the request callbacks post messages to it.
        mHandler = new CardHandler();
        setContentView(R.layout.activity_card_details);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CARDS, mHotelGroup);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHotelGroup = (HotelGroups.HotelGroup) savedInstanceState.getSerializable(EXTRA_CARDS);
    }

    @Override
    protected void initViews() {
        mLayoutFixGrid = (FixGridLayout) findViewById(R.id.layout_fix_grid);
        // Each cell is half the screen width less 20, e.g. a 1080 px screen gives 540 and a cell
        // width of 520.
        final int width = Utils.getSceenWidth();
        final int cellWidth = width / 2;
        mLayoutFixGrid.setPadding(10);
        mLayoutFixGrid.setCellHeight(Utils.dip2px(140.0F));
        mLayoutFixGrid.setCellWidth(cellWidth - 20);
        mBtncompare = (Button) findViewById(R.id.btn_right);
        mLayoutprogress = (RelativeLayout) findViewById(R.id.layout_progress);
        mLayoutprogress.setVisibility(View.GONE);
        mLayoutfail = (RelativeLayout) findViewById(R.id.layout_fail);
        mLayoutfail.setVisibility(View.GONE);
        mCompare = (LinearLayout) findViewById(R.id.layout_begin_compare);
        mTvCompare = (TextView) findViewById(R.id.tv_compare);
    }

    @Override
    protected void initData() {
        // Progress is shown through the handler with obj true, in the same way the callback hides
        // it.
        mHandler.obtainMessage(HANDLER_GETCARDS_PROGRESS, true).sendToTarget();
        new HotelApi().GetCards(String.valueOf(mId), new getCardCallback());
    }

    /**
     * Retry action that sends the same request again.
     */
    public void RefreshCard(View v) {
        initData();
    }

    class getCardCallback extends ApiRequestImpl<GetCards> {
        @Override
        public TypeReference<GetCards> getTypeReference() {
            return new TypeReference<GetCards>() {
            };
        }

        @Override
        public void onSuccess(GetCards response) {
            // Hides progress first; a null card list becomes an empty list, so addCards shows the
            // "no cards" toast rather than the fail layout.
            mHandler.obtainMessage(HANDLER_GETCARDS_PROGRESS, false).sendToTarget();
            mHotelCards = response.getCards();
            if (mHotelCards == null)
                mHotelCards = new ArrayList<GetCards.Card>();
            mHandler.sendEmptyMessage(HANDLER_REFRESS_VIEW);
        }

        @Override
        public void onFailed(String message) {
            // mHotelCards is left unchanged, so addCards shows the fail layout only while no list
            // has been loaded yet.
            mHandler.obtainMessage(HANDLER_GETCARDS_PROGRESS, false).sendToTarget();
            mHandler.sendEmptyMessage(HANDLER_REFRESS_VIEW);
            // An empty or null server message falls back to the default "failed to get card info"
            // text.
            message = TextUtils.isEmpty(message) ? "获取会员卡信息失败" : message;
            Utils.showErrorDialog(mContext, mHandler, message);
        }
    }

    @SuppressLint("HandlerLeak")
    class CardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_GETCARDS_PROGRESS:
                    // obj is the autoboxed Boolean passed to obtainMessage.
                    boolean show = (Boolean) msg.obj;
                    if (show)
                        mLayoutprogress.setVisibility(View.VISIBLE);
                    else
                        mLayoutprogress.setVisibility(View.GONE);
                    break;
                case HANDLER_REFRESS_VIEW:
                    addCards();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles three cases: a non-empty list fills the grid, an empty list shows a toast, and a
     * null list (no successful response) shows the fail layout.
     */
    protected void addCards() {
        if (mHotelCards != null && mHotelCards.size() > 0) {
            // Comparing needs two cards, so with only one card the compare button is hidden.
            if (mHotelCards.size() == 1) {
                mBtncompare.setVisibility(View.GONE);
            }
            mLayoutfail.setVisibility(View.GONE);
            mLayoutCards = new ArrayList<RelativeLayout>(mHotelCards.size());
            // Starting with an empty selection means every rebuilt cell begins unselected, which
            // matches its hidden check mark.
            mSelectCardGroups = new ArrayList<GetCards.Card>(2);
            final int sizeBrands = mHotelCards.size();
            final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            for (int i = 0; i < sizeBrands; i++) {
                final GetCards.Card card = mHotelCards.get(i);
                final RelativeLayout viewBrand = (RelativeLayout) layoutInflater.inflate(
                        R.layout.layout_card_details, null);
                mLayoutCards.add(viewBrand);
                final CardHodler cardViewHolder = new CardHodler();
                cardViewHolder.tvName = (TextView) viewBrand.findViewById(R.id.tv_name);// 会员卡名称
                cardViewHolder.imIcon = (ImageView) viewBrand.findViewById(R.id.im_card);// 会员卡图标
                cardViewHolder.imAdded = (ImageView) viewBrand.findViewById(R.id.im_card_add);
                cardViewHolder.imAdded.setVisibility(View.GONE);
                viewBrand.setTag(cardViewHolder);

                cardViewHolder.tvName.setText(card.getName());
                card.getLogo();
                mImageLoader.displayImage(card.getLogo(), cardViewHolder.imIcon);
                // In comparison mode every icon starts dimmed (133 of 255) and is brightened again
                // only when it is selected.
                if (isStartComp) {
                    cardViewHolder.imIcon.setAlpha(133);
                } else {
                    cardViewHolder.imIcon.setAlpha(255);
                }
                // One listener per cell carries the holder, so a tap knows its card, icon and
                // check mark without any lookup.
                cardViewHolder.imIcon.setOnClickListener(new CardCompareClickListener(cardViewHolder));
                cardViewHolder.hotelCard = card;
                // Cells are appended, so callers must clear the grid first or cards appear twice;
                // onStartCompare does this before each rebuild.
                mLayoutFixGrid.addView(viewBrand);
            }
        } else if (mHotelCards != null && mHotelCards.size() == 0) {
            showToast("无会员卡信息");
        } else {
            mLayoutfail.setVisibility(View.VISIBLE);
        }
    }

    public void onCancel(View v) {
        finish();
    }

    /**
     * Opens CardCompareActivity with the tapped card's id only, as the non-comparison branch below
     * does.
     */
    class CardViewClickListener implements View.OnClickListener {
        private CardHodler cardHodler = null;

        public CardViewClickListener(CardHodler cardHodler) {
            this.cardHodler = cardHodler;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CardCompareActivity.class);
            intent.putExtra("ids", String.valueOf(cardHodler.hotelCard.getId()));
            startActivity(intent);
        }
    }

    class CardCompareClickListener implements View.OnClickListener {
        private CardHodler cardHodler = null;

        public CardCompareClickListener(CardHodler cardHodler) {
            this.cardHodler = cardHodler;
        }

        @Override
        public void onClick(View v) {
            L.e("CardCompareClickListener:" + cardHodler.hotelCard.getName());
            // In comparison mode a tap toggles selection; otherwise it opens the single-card view.
            if (isStartComp) {
                if (!haveChecked()) {
                    // A third card is refused with a toast, so the selection never grows past two.
                    if (mSelectCardGroups.size() >= 2) {
                        showToast(R.string.card_details_only_2_comapre);
                        return;
                    }
                    cardHodler.imAdded.setVisibility(View.VISIBLE);
                    cardHodler.imIcon.setAlpha(255);
                    mSelectCardGroups.add(cardHodler.hotelCard);
                } else {
                    cardHodler.imIcon.setAlpha(133);
                    cardHodler.imAdded.setVisibility(View.GONE);
                    mSelectCardGroups.remove(cardHodler.hotelCard);
                }
                // The compare button turns orange and becomes clickable only once two cards are
                // selected, and goes gray again when one is removed.
                if (mSelectCardGroups.size() >= 2) {
                    mTvCompare.setBackgroundResource(R.color.orange);
                    mTvCompare.setClickable(true);
                    mCompare.setClickable(true);
                } else {
                    mTvCompare.setBackgroundResource(R.color.gray_compare);
                    mTvCompare.setClickable(false);
                    mCompare.setClickable(false);
                }
            } else {
                Intent intent = new Intent(mContext, CardCompareActivity.class);
                intent.putExtra("ids", String.valueOf(cardHodler.hotelCard.getId()));
                startActivity(intent);
            }
        }

        /**
         * Matches by reference (==); this works because the selection holds the same Card objects
         * taken from mHotelCards.
         */
        private boolean haveChecked() {
            boolean contains = false;
            for (GetCards.Card hg : mSelectCardGroups) {
                if (hg == cardHodler.hotelCard) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }

    }

    class CardHodler {
        TextView tvName;
        ImageView imAdded;
        ImageView imIcon;
        GetCards.Card hotelCard;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onStartCompare(View v) {
        if (mHotelCards != null) {
            // The mode is read from the button text: empty text means comparison is off. Turning
            // it on sets the text to "取消" (cancel), and turning it off clears the text again.
            if (("").equals(mBtncompare.getText())) {
                isStartComp = true;
                mLayoutFixGrid.removeAllViews();
                addCards();
                mCompare.setVisibility(View.VISIBLE);
                mBtncompare.setText("取消");
                mBtncompare.setBackgroundResource(0);
            } else {
                // Leaving the mode rebuilds the grid with full-alpha icons, clears the selection
                // and resets the compare button color before the final rebuild.
                isStartComp = false;
                mLayoutFixGrid.removeAllViews();
                addCards();
                mSelectCardGroups.clear();
                mLayoutFixGrid.removeAllViews();
                mTvCompare.setBackgroundResource(R.color.gray_compare);
                addCards();
                mCompare.setVisibility(View.GONE);
                mBtncompare.setText("");
                mBtncompare.setBackgroundResource(R.drawable.compareicon);
            }
        }
    }

    public void onCompare(View v) {
        int size = mSelectCardGroups.size();
        // Fewer than two selected cards only shows a hint telling the user to add cards.
        if (size == 0) {
            showToast(R.string.card_details_add_first);
        } else if (size == 1) {
            showToast(R.string.card_details_add_more);
        } else {
            // Ids are joined with commas and the last comma is removed, e.g. ids 12 and 34 give
            // "12,34," and then "12,34".
            final StringBuilder sbIds = new StringBuilder();
            for (GetCards.Card hg : mSelectCardGroups) {
                sbIds.append(hg.getId() + ",");
            }
            Intent intent = new Intent(mContext, CardCompareActivity.class);
            intent.putExtra("ids", sbIds.toString().substring(0, sbIds.length() - 1));
            startActivity(intent);
        }
    }
}
