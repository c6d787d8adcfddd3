package com.brineren.utils;

import android.content.Context;
import android.os.Handler;

import com.brineren.beans.City;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the city list of the ticket screens from an asset file ("city.xml" for flights,
 * "triancity.xml" for trains), puts it into UiCommon's allCitys (read by SelectCityActivity) and
 * sends message 547 to the handler when done. The file:
 * <pre>
 * &lt;citys&gt;
 *   &lt;province code="33" name="浙江"&gt;
 *     &lt;city name="杭州" code="HGH" py="H" hot="1"/&gt;
 *   &lt;/province&gt;
 * &lt;/citys&gt;
 * </pre>
 * py is the first pinyin letter (index of the list; upper case in city.xml, lower case in
 * triancity.xml, as SelectCityActivity looks the letters up), code the airport / station code,
 * hot="1" puts the city among the hot ones. The province elements only group the cities.
 */
public class CityXMLParser extends DefaultHandler {

	/** Sent to the handler once the list is in place. */
	public static final int MSG_PARSED = 547;

	private final Context mContext;
	private final Handler mHandler;
	private ArrayList<City> mCitys;

	public CityXMLParser(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public void parse(String assetName) throws ParserConfigurationException, SAXException, IOException {
		mCitys = new ArrayList<City>();
		InputStream in = mContext.getAssets().open(assetName);
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(in, this);
		} finally {
			in.close();
		}
		UiCommon.INSTANCE.setAllCitys(mCitys);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(MSG_PARSED);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("city".equals(qName)) {
			City city = new City();
			city.setCity(attributes.getValue("name"));
			city.set_code(attributes.getValue("code"));
			city.setFirstPY(attributes.getValue("py"));
			city.setHot("1".equals(attributes.getValue("hot")));
			mCitys.add(city);
		}
	}
}
