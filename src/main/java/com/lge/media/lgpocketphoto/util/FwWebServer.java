package com.lge.media.lgpocketphoto.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Asks a firmware server for the current firmware of mPrinterModel and keeps the download URL,
 * version and size from its XML reply.
 */
public class FwWebServer {

	private String 			mPrinterModel;

	private ProgressDialog 	mProgressDlg;
	private String 			mFirmwarVersion;
	private String 			mDownloadUrl;
	private int 			mSizeOfFirmware;

	private Context 		mContext;

	static final int 		DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * True whenever any network is active; it does not check that the server can be reached.
	 */
	private boolean isConnected() {
		ConnectivityManager conn = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = conn.getActiveNetworkInfo();

		return ni != null;
	}

	/*
	 * Parsing xml data of response.
	 */
	public void parseXml(String sXml) {
		// Any failure (a missing element, an empty element, a non-numeric size) is caught and
		// printed. Fields assigned before the failure keep their new values and the rest keep
		// their old ones.
		try {
			// retrieve a document and reciev data
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations so no external entities get resolved
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Without that feature, entity references are at least left unexpanded.
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(sXml.getBytes("utf-8")));
			Element root = doc.getDocumentElement();

			// retrieve a node list of real elements
			NodeList nlInfo = root.getElementsByTagName("CDN_URL");
			// Only the first matching element counts. If the element is absent, item(0) is null
			// and the next line throws, which the catch below absorbs.
			Node nodeURL = nlInfo.item(0);

			// Now, we can retrieve the real value by using firstChild
			Node nodeChild = nodeURL.getFirstChild();
			String sContent = nodeChild.getNodeValue();
			mDownloadUrl = sContent;

			nlInfo = root.getElementsByTagName("IMAGE_VER");
			nodeURL = nlInfo.item(0);

			// Now, we can retrieve the real value by using firstChild
			nodeChild = nodeURL.getFirstChild();
			sContent = nodeChild.getNodeValue();
			mFirmwarVersion = sContent;
			// Keeps the first three characters, so "1.23" becomes "1.2". A shorter value throws
			// here, after the full string was stored and before the size is read.
			mFirmwarVersion = mFirmwarVersion.substring(0, 3);

			nlInfo = root.getElementsByTagName("IMAGE_SIZE");
			nodeURL = nlInfo.item(0);
			nodeChild = nodeURL.getFirstChild();
			// A value that is not an integer throws NumberFormatException, leaving the size
			// unchanged.
			mSizeOfFirmware = Integer.valueOf(nodeChild.getNodeValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set xml for check firmware.
	 * @param productID
	 * 					product id for purpose of checking 
	 * @param modelName
	 * 					model name of this product
	 * @param fwType
	 * 					type of firmware
	 * @param imgRev
	 * 					fw revision about parts of firmware
	 * @param imgVer
	 * 					fw revision of image
	 * @param kernelVer
	 * 					kernel revision of device
	 * @param rootfsVer
	 * 					rootfs revision of device
	 * @param deviceID
	 * 					id for fw update
	 * @param ignore_disable
	 * 					if release model, this is 'N'
	 * @param countryCode
	 * 					country code massaged by country setup
	 * @return
	 * 					xml for sending to server
	 */
	public String makeFwCheckXml(String productID, String modelName,
			String fwType, String imgRev, String imgVer, String kernelVer,
			String rootfsVer, String deviceID, String ignore_disable,
			String countryCode) {

		// On a serializer exception this returns whatever was written so far, which can be an
		// incomplete document.
		XmlSerializer xml = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			xml.setOutput(writer);
			xml.startDocument("UTF-8", true);

			xml.startTag("", "REQUEST");

			xml.startTag("", "PRODUCT_ID");
			xml.text(productID);
			xml.endTag("", "PRODUCT_ID");

			xml.startTag("", "MODEL_NM");
			xml.text(modelName);
			xml.endTag("", "MODEL_NM");

			xml.startTag("", "FW_TYPE");
			xml.text(fwType);
			xml.endTag("", "FW_TYPE");

			xml.startTag("", "IMAGE_REV");
			xml.text(imgRev);
			xml.endTag("", "IMAGE_REV");

			xml.startTag("", "IMAGE_VER");
			xml.text(imgVer);
			xml.endTag("", "IMAGE_VER");

			xml.startTag("", "KERNEL_VER");
			xml.text(kernelVer);
			xml.endTag("", "KERNEL_VER");

			xml.startTag("", "ROOTFS_VER");
			xml.text(rootfsVer);
			xml.endTag("", "ROOTFS_VER");

			xml.startTag("", "DEVICE_ID");
			xml.text(deviceID);
			xml.endTag("", "DEVICE_ID");

			xml.startTag("", "IGNORE_DISABLE");
			xml.text(ignore_disable);
			xml.endTag("", "IGNORE_DISABLE");

			xml.startTag("", "COUNTRY_CODE");
			xml.text(countryCode);
			xml.endTag("", "COUNTRY_CODE");

			xml.endTag("", "REQUEST");

			xml.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	/**
	 * Send xml of firmware check and receive the response data.
	 * 
	 * @return true if succeed, false if failed
	 */
	private boolean checkFwVersion() {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://fw-update.example/servlet/CdnCheckBEInfoCmd.cbec");
		String sResult = "";
		boolean bProc = true;
		Log.d("Dev", "checkFwVersion: " + mPrinterModel);
		try {
			String productID, modelName, fwType, imgRev, imgVer, kernelVer, rootfsVer, deviceID, ignore_disable, countryCode;
			String xmlString;
			productID = "P007";
			modelName = mPrinterModel;
			fwType = "Main";
			imgRev = "00";
			imgVer = "00";
			kernelVer = "";
			rootfsVer = "";
			deviceID = "DEVICE001";
			ignore_disable = "Y";
			countryCode = "KR";

			if (AppUtil.isRelease()) {
				ignore_disable = "N";

			}

			xmlString = makeFwCheckXml(productID, modelName, fwType, imgRev,
					imgVer, kernelVer, rootfsVer, deviceID,
					ignore_disable, countryCode);

			// Android's default charset is UTF-8, matching the declared encoding. Base64.DEFAULT
			// wraps lines every 76 characters.
			String strEncoded = Base64.encodeToString(xmlString.getBytes(),
					Base64.DEFAULT);

			StringEntity se = new StringEntity(strEncoded);
			
			se.setContentType("application/octet-stream;charset=UTF-8");
			httppost.setEntity(se);

			HttpResponse httpresponse = httpclient.execute(httppost);
			sResult = EntityUtils.toString(httpresponse.getEntity());

			byte[] decoded;
			try {
				// The reply is expected to be Base64 too. If it does not decode, this returns
				// false without parsing.
				decoded = Base64.decode(sResult, Base64.DEFAULT);
				sResult = new String(decoded, 0, decoded.length);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// parseXml swallows its own errors, so true only means the exchange completed, not
			// that any field was set.
			parseXml(sResult);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			bProc = false;
		} catch (IOException e) {
			e.printStackTrace();
			bProc = false;
		}

		return bProc;
	}

	/**
	 * Costructor of FwWebServer.
	 * 
	 * @param context
	 * @param model
	 */
	public FwWebServer(Context context, String model) {
		mContext = context;
		mPrinterModel = model;
	}

	/**
	 * Check the connected state of internet
	 * 
	 * @return true if internet is conneced
	 */
	public boolean connect() {
		boolean ret = false;

		if (isConnected()) {
			// Blocks the calling thread on the HTTP request. The result is ignored, so this
			// returns true whenever a network is active, even if the check failed.
			checkFwVersion();
			ret = true;
		}

		return ret;
	}

	/**
	 * Get size of firmware
	 * 
	 * @return size of firmware
	 */
	public int getSizeOfFirmware() {
		// 0 until a reply has been parsed.
		return mSizeOfFirmware;
	}

	/**
	 * Get version of firmware
	 * 
	 * @return version of firmware
	 */
	public String getFwVersion() {
		return mFirmwarVersion;
	}

	/**
	 * Get url for firmware
	 * 
	 * @return url of firmware
	 */
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
}
