/*
 * Lists the locally stored messages, one text row per MessageBean, read through DataHelper when
 * the widgets are set up.
 */
package com.brineren.activity;

import android.widget.ListView;

import com.brineren.R;
import com.brineren.beans.MessageBean;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.ViewHolder;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class MessageActivity extends ExActivity {
	@BindView(id = R.id.listview)
	private ListView listview;

	@Override
	public void setRootView() {
		super.setRootView();
		this.setContentView(R.layout.activity_message);
		setWindows();
		setTitle("消息中心");
	}

	@Override
	public void initWidget() {
		super.initWidget();

		DataHelper dataHelper = new DataHelperImpl();
		try {
			// If reading fails, the exception is only printed and no adapter is set, so the list
			// stays empty.
			List<MessageBean> list = dataHelper.getMessageBean(aty);
			listview.setAdapter(new CommonAdapter<MessageBean>(aty, list,
					R.layout.activity_message_item) {
				@Override
				public void convert(ViewHolder holder, MessageBean messageBean) {
					holder.setText(R.id.message, messageBean.getMessage());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
