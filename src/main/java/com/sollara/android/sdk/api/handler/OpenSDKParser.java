/*
 * Builds a tree of OpenSDKDataSet and OpenSDKDataItem objects from an XML string or byte stream.
 * It walks XmlPullParser events while keeping a stack of datasets, and each new element item goes
 * into the dataset on top. Callers first set the tag names: the root tag, the tags that open a
 * nested child dataset, the repeatable tags, the one tag wrapped in its own proxy dataset, and the
 * repeat item tag that only parseDataCLog uses. Start tags create items and may push child
 * datasets, end tags pop them or clear the current shared item, and text is written into the item
 * named after the last tag seen. The result lands in the dataSet field, which each parse
 * overwrites and getParsedData returns.
 */
package com.sollara.android.sdk.api.handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser to get an XML document into an OpenSDKDataSet object
 * @see OpenSDKDataSet
 *
 */
public class OpenSDKParser 
{
	/**
	 * Root dataset of the latest parse. It is replaced at every root start tag and returned by
	 * each parse method and by getParsedData, so a later parse overwrites what an earlier one
	 * built.
	 */
	protected OpenSDKDataSet dataSet = null;

	/**
	 * Names of composite elements. Their start tag pushes a new child dataset and their end tag
	 * pops it, which keeps the stack in step with the nesting. Only the keys are read; every
	 * stored value is true.
	 */
	protected HashMap<String, Boolean> mHasChildElement = new HashMap<String, Boolean>(4);
	/**
	 * Names of elements whose item is shared. After such a start tag, later composite and
	 * repeat-one tags add their child datasets to that one item instead of creating new items,
	 * until the repeatable element ends. Only the keys are read.
	 */
	protected HashMap<String, Boolean> mHasRepeatableElement = new HashMap<String, Boolean>(1);
	
	private String mTagNameRoot = null;			// the tag name of a root element
	private String mTagRepeatOne = null;		// the tag name that gets its own child dataset
	private String mCLogRepeatItemTag = null;	// the repeat item tag used by parseDataCLog
	
	public OpenSDKParser() 
	{
	}
	
	/**
	 * Set the repeat item tag used by parseDataCLog
	 * 
	 * @param sTag repeat item tag name
	 */
	public void setCLogRepeatItemTag(String sTag)
	{
		// Only parseDataCLog reads this. With null, tagName.equals(null) is false, so no element
		// takes the repeat item path at its start or its end.
		mCLogRepeatItemTag = sTag;
	}
	
	/**
	 * Set the element name of the document to extract the objects below
	 * 
	 * @param sTag root element name
	 */
	public void setStartTagName(String sTag)
	{
		// Must be set before any parse. A null root name makes String.compareTo throw on the first
		// non-root start tag. The stack also stays empty until this tag is seen, so it must name
		// the first element of the document.
		mTagNameRoot = sTag;
	}

	/**
	 * Set the element name that is wrapped in its own child dataset
	 * 
	 * @param sTag element name
	 */
	public void setTagRepeatOne(String sTag)
	{
		// Read by all three parse methods; leaving it null means the proxy branch is never taken.
		mTagRepeatOne = sTag;
	}

	/**
	 * Add 'CompositeElement'name to make composite objects in a specific depth which has child(ren)
	 * 
	 * @param key tag name of CompositeElement
	 */
	public void addHasChildElementTag(String key)
	{
		// Null or empty names are dropped silently, and adding the same name twice changes nothing
		// because the same key is put again.
		if (key != null && key.length() > 0)
			mHasChildElement.put(key, true);
	}

	/**
	 * Add 'RepeatableElement' name to make it an array object
	 * 
	 * @param key tag name of RepeatableElement
	 */
	public void addRepeatableElementTag(String key) 
	{
		if (key != null && key.length() > 0)
			mHasRepeatableElement.put(key, true);
	}

	/**
	 * Null yields false instead of reaching containsKey.
	 */
	public boolean hasChildElement(String key) 
	{
		if(key!=null)
			return mHasChildElement.containsKey(key);
		return false;
	}

	public boolean hasRepeatableElement(String key) 
	{
		if(key!=null)
			return mHasRepeatableElement.containsKey(key);
		return false;
	}

	/**
	 * Parse XML document passed in and build a object structure,
	 * additionally handling the CLog repeat item tag
	 * @param sInputString xml document to parse 
	 */
	public OpenSDKDataSet parseDataCLog(String sInputString) throws XmlPullParserException, IOException 
	{
		// Null input returns null at once and leaves any dataSet from an earlier parse untouched.
		if(sInputString == null) return null; 
		
		Stack<OpenSDKDataSet> stackDataSet;
		XmlPullParser xpp;

		String tagName = null;
		OpenSDKDataSet tagDataSet = null;
		OpenSDKDataItem nfDataValue = null;
		OpenSDKDataItem nfDataTmp = null;
		OpenSDKDataItem nfRepeatableDataItem = null;

		try 
		{
			stackDataSet = new Stack<OpenSDKDataSet>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so configured names are compared
			// against tag names without their prefix.
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(new java.io.StringReader(sInputString));

			// whether the repeat item has already been created
			boolean bItemStarted = false;

			// tagName keeps the name of the most recent start or end tag across events, so a TEXT
			// event is credited to whichever tag came last, including text that follows a closing
			// tag.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) 
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						// Every branch below peeks the dataset stack, which stays empty until the
						// root tag is pushed. A start tag before the root therefore throws
						// EmptyStackException, which the catch block wraps in RuntimeException.
						tagName = xpp.getName();
						
						// root element
						if( tagName.equals(mTagNameRoot) == true )
						{
							// create root dataset
							dataSet = new OpenSDKDataSet();
							// A second root start tag replaces dataSet with a new dataset; the
							// earlier one stays lower on the stack but is no longer returned.
							stackDataSet.push(dataSet);

							if(hasRepeatableElement(tagName))
							{	// if a root element is repeatable, then create it as dataValue
								// The repeatable item is not pushed; it only becomes the target
								// that later composite tags reuse.
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							else if(hasChildElement(tagName))
							{	// root element with children
								// This is non-null here only if a repeatable element is still open
								// from earlier in the document. In that case the root becomes
								// another child dataset of that item instead of an item in the new
								// root dataset.
								if(nfRepeatableDataItem != null)
								{	// reuse the repeatable item
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null) {
										nfDataValue.setChildName(tagName);
									}
									
									// create child dataset
									tagDataSet = new OpenSDKDataSet();
									nfDataValue.addChild(tagDataSet);
									stackDataSet.push(tagDataSet);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
									
									// create child dataset
									tagDataSet = new OpenSDKDataSet();
									nfDataValue.addChild(tagDataSet);
									stackDataSet.push(tagDataSet);
								}
							}
							else
							{	// root element without children
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}	
						else if(tagName != null && tagName.compareTo(mTagNameRoot) != 0)
						{
							// repeat item tag; afterwards it is also handled as a regular element below
							if( tagName.equals(mCLogRepeatItemTag) == true )
							{
								// the repeat item is created only once
								if(bItemStarted == false)
								{
									// Only the first repeat item tag of the document creates the
									// shared item, stored in the dataset on top at that moment.
									// bItemStarted is never reset, so later repeat tags reuse
									// nfRepeatableDataItem.
									nfRepeatableDataItem = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfRepeatableDataItem);
									parseAttribute(xpp, nfRepeatableDataItem);
									
									// mark the repeat item as created
									bItemStarted = true;
								}
								
								// This is normally true because the item was just created or kept.
								// It is null only if an end tag or text of a repeatable element
								// cleared it, and then each repeat tag becomes a plain item in the
								// current dataset.
								if(nfRepeatableDataItem != null)
								{	// reuse the repeatable item
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null) {
										nfDataValue.setChildName(tagName);
									}
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								// Each repeat tag pushes its own child dataset onto the shared
								// item. Example: three entry tags give one item named entry, with
								// child name entry and three child datasets, each popped at its
								// matching end tag.
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
							}
							
							// Falling through means a repeat tag not registered anywhere else
							// reaches the final leaf branch. There it gets a plain item of its own
							// name inside the child dataset just pushed; that item holds its
							// attributes and later its text.
							if( hasRepeatableElement(tagName) )
							{
								// Each repeatable start tag begins a fresh shared item, replacing
								// any one still held in nfRepeatableDataItem.
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							// if 'repeatTag one' is set, create a proxy child object for it
							else if(mTagRepeatOne!=null && mTagRepeatOne.equals(tagName))
							{
								// The element's own item, or the shared item, gets a new child
								// dataset, and a second item with the same name and attributes
								// goes inside it. Text for this tag then lands on the inner item,
								// because peek returns the new dataset.
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								// This dataset is popped at the end tag only if the same name is
								// also registered with addHasChildElementTag; otherwise it stays
								// on top and receives the following siblings.
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
								
								// now we add child data item into child dataSet
								nfDataTmp = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataTmp);
								parseAttribute(xpp, nfDataTmp);
							}
							else if(hasChildElement(tagName))
							{
								// The first composite tag under a shared item fixes its child
								// name, and each one adds a child dataset that stays on top until
								// its end tag.
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
							}
							else
							{	// element without children
								// The leaf item goes into the dataset now on top; it takes its
								// attributes here and its text in the TEXT case.
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}
						break;
						
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();
						
						// The repeat item tag pops the dataset it pushed at its start. If it is
						// also composite, the check below pops a second time, matching the second
						// push it got at its start.
						if (tagName.equals(mCLogRepeatItemTag))
						{
							if (!stackDataSet.isEmpty()) {
								stackDataSet.pop();
							}
						}
						
						// END_TAG tests the child map before the repeatable map, while START_TAG
						// tests the repeatable map first, so a name registered in both never
						// pushes but still pops here.
						if(hasChildElement(tagName))
						{
							if(stackDataSet.isEmpty()==false)
								stackDataSet.pop();		// pop out child dataset from the stack
						}	
						else if(hasRepeatableElement(tagName))
						{
							// Ending a repeatable element stops the sharing, so following
							// composite tags create their own items again.
							nfRepeatableDataItem = null;
						}
						break;
					
					case XmlPullParser.TEXT:
						// Whitespace-only text between tags is skipped, and text whose last tag is
						// the root is handled by the block below instead.
						if(tagName != null && tagName.compareTo(mTagNameRoot) != 0 && !xpp.isWhitespace())
						{
							String value = xpp.getText();
							
							if(value != null)
							{
								tagDataSet = null;
								if(hasChildElement(tagName)){
									// size-1 is the top index, the same dataset peek returns, so
									// for a composite tag the lookup reads the composite's own
									// child dataset.
									int size = stackDataSet.size();
									if(size > 2) {
										tagDataSet = stackDataSet.get(size-1);
									}
								} else if(hasRepeatableElement(tagName)) {
									// Non-whitespace text in a repeatable element ends the
									// sharing, just as its end tag would.
									nfRepeatableDataItem = null;
								}
								
								if(stackDataSet.isEmpty()==false)
								{
									if(tagDataSet==null)
										tagDataSet = stackDataSet.peek();
									// The value is written only if an item of this name exists in
									// the chosen dataset; otherwise the text is dropped without
									// error.
									nfDataValue = tagDataSet.get(tagName);
									if(nfDataValue != null)
									{
										nfDataValue.set(value);
									}
								}
							}
						} 
						
						if(tagName != null && tagName.equals(mTagNameRoot) && !xpp.isWhitespace())
						{
							// Root text is stored only when no composite or repeatable tags are
							// registered. In that case the root is a leaf item in the dataset on
							// top.
							if(mHasChildElement.size()==0 && mHasRepeatableElement.size()==0) {
								String value = xpp.getText();
								if(value != null)
								{
									boolean isChild = false;
									tagDataSet = null;
									
									if(isChild==false && stackDataSet.isEmpty()==false)
									{
										if(tagDataSet==null)
											tagDataSet = stackDataSet.peek();
										nfDataValue = tagDataSet.get(tagName);
										if(nfDataValue != null)
										{
											nfDataValue.set(value);
										}
									}
								}
							}
						}
						break;
				
					case XmlPullParser.END_DOCUMENT:
						break;
					default:
				}
			}
		}
		catch (Exception e)
		{
			// Parser and I/O errors keep their type for the caller. Anything else, such as an
			// empty-stack or null-name failure, is wrapped in RuntimeException. The stack trace is
			// printed before each rethrow.
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof XmlPullParserException) throw (XmlPullParserException) e;
			throw new RuntimeException(e);
		}
		// If the root tag never occurred, this returns whatever an earlier parse left in dataSet,
		// or null on a new parser.
		return this.dataSet;
	}

	/**
	 * Parse XML document passed in and build a object structure
	 *  
	 * @param sInputString xml document to parse 
	 */
	public OpenSDKDataSet parseData(String sInputString) throws XmlPullParserException, IOException 
	{
		// Same event handling as parseDataCLog minus the repeat item tag; a null string returns
		// null and keeps the old dataSet.
		if(sInputString == null) return null; 
		
		Stack<OpenSDKDataSet> stackDataSet;
		XmlPullParser xpp;

		String tagName = null;
		OpenSDKDataSet tagDataSet = null;
		OpenSDKDataItem nfDataValue = null;
		OpenSDKDataItem nfDataTmp = null;
		OpenSDKDataItem nfRepeatableDataItem = null;

		try 
		{
			stackDataSet = new Stack<OpenSDKDataSet>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			// The string is read as characters, so no byte decoding or encoding declaration
			// affects the result.
			xpp.setInput(new java.io.StringReader(sInputString));

			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) 
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();
						
						// root element
						if( tagName.equals(mTagNameRoot) == true )
						{
							// create root dataset
							dataSet = new OpenSDKDataSet();
							stackDataSet.push(dataSet);

							if(hasRepeatableElement(tagName))
							{	// if a root element is repeatable, then create it as dataValue
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							else if(hasChildElement(tagName))
							{	// root element with children
								if(nfRepeatableDataItem != null)
								{	// reuse the repeatable item
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null) {
										nfDataValue.setChildName(tagName);
									}
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								// Child elements of a composite root are stored in this dataset.
								// It is popped at the root's end tag, leaving dataSet itself as
								// the last entry on the stack.
								stackDataSet.push(tagDataSet);
							}
							else
							{	// root element without children
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}	
						else if(tagName != null && tagName.compareTo(mTagNameRoot) != 0)
						{
							if( hasRepeatableElement(tagName) )
							{
								// Only composite and repeat-one children attach to this item as
								// child datasets; leaf children still go into the dataset on top,
								// which is this element's parent.
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							// if 'repeatTag one' is set, create a proxy child object for it
							else if(mTagRepeatOne!=null && mTagRepeatOne.equals(tagName))
							{
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
								
								// now we add child data item into child dataSet
								nfDataTmp = new OpenSDKDataItem();
								// peek returns the dataset just pushed, so the inner item sits one
								// level below the element's outer item.
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataTmp);
								parseAttribute(xpp, nfDataTmp);
							}
							else if(hasChildElement(tagName))
							{
								// Example: with list repeatable and row composite,
								// <list><row><id>1</id></row><row><id>2</id></row></list> gives
								// one list item with child name row and two child datasets,
								// holding id items valued 1 and 2. The attributes of row are not
								// recorded when the shared item is reused.
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
							}
							else
							{	// element without children
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}
						break;
						
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();

						if(hasChildElement(tagName))
						{														
							if(stackDataSet.isEmpty()==false)
								stackDataSet.pop();		// pop out child dataset from the stack
						}	
						else if(hasRepeatableElement(tagName))
						{
							nfRepeatableDataItem = null;
						}
						break;
					
					case XmlPullParser.TEXT:
						if(tagName != null && tagName.compareTo(mTagNameRoot) != 0 && !xpp.isWhitespace())
						{
							String value = xpp.getText();
							if(value != null)
							{
								tagDataSet = null;
								if(hasChildElement(tagName)){
									int size = stackDataSet.size();
									if(size > 2) {
										tagDataSet = stackDataSet.get(size-1);
									}
								} else if(hasRepeatableElement(tagName)) {
									nfRepeatableDataItem = null;
								}
								
								if(stackDataSet.isEmpty()==false)
								{
									if(tagDataSet==null)
										tagDataSet = stackDataSet.peek();
									nfDataValue = tagDataSet.get(tagName);
									if(nfDataValue != null)
									{
										nfDataValue.set(value);
									}
								}
							}
						} 
						
						if(tagName != null && tagName.equals(mTagNameRoot) && !xpp.isWhitespace())
						{
							if(mHasChildElement.size()==0 && mHasRepeatableElement.size()==0) {
								String value = xpp.getText();
								if(value != null)
								{
									boolean isChild = false;
									tagDataSet = null;
									
									if(isChild==false && stackDataSet.isEmpty()==false)
									{
										if(tagDataSet==null)
											tagDataSet = stackDataSet.peek();
										nfDataValue = tagDataSet.get(tagName);
										if(nfDataValue != null)
										{
											nfDataValue.set(value);
										}
									}
								}
							}
						}
						break;
				
					case XmlPullParser.END_DOCUMENT:
						break;
					default:
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof XmlPullParserException) throw (XmlPullParserException) e;
			throw new RuntimeException(e);
		}
		return this.dataSet;
	}
	
	/**
	 * Parses an in-memory byte stream by the same rules as the string version. It differs only in
	 * how the input is decoded and in which dataset text directly inside a composite element is
	 * looked up.
	 */
	public OpenSDKDataSet parseData(ByteArrayInputStream byteArrayInputStream) throws XmlPullParserException, IOException 
	{
		if(byteArrayInputStream == null) return null; 
		
		Stack<OpenSDKDataSet> stackDataSet;
		XmlPullParser xpp;
		
		String tagName = null;
		OpenSDKDataSet tagDataSet = null;
		OpenSDKDataItem nfDataValue = null;
		OpenSDKDataItem nfDataTmp = null;
		OpenSDKDataItem nfRepeatableDataItem = null;
		
		try 
		{
			stackDataSet = new Stack<OpenSDKDataSet>();
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			// InputStreamReader without a charset decodes with the platform default, so an
			// encoding named in the XML declaration does not change how the bytes are read.
			xpp.setInput(new InputStreamReader(byteArrayInputStream));
			
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) 
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						tagName = xpp.getName();
						
						// root element
						if( tagName.equals(mTagNameRoot) == true )
						{
							// create root dataset
							dataSet = new OpenSDKDataSet();
							stackDataSet.push(dataSet);
							
							if(hasRepeatableElement(tagName))
							{	// if a root element is repeatable, then create it as dataValue
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							else if(hasChildElement(tagName))
							{	// root element with children
								if(nfRepeatableDataItem != null)
								{	// reuse the repeatable item
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null) {
										nfDataValue.setChildName(tagName);
									}
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
							}
							else
							{	// root element without children
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}	
						else if(tagName != null && tagName.compareTo(mTagNameRoot) != 0)
						{
							if( hasRepeatableElement(tagName) )
							{
								nfRepeatableDataItem = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfRepeatableDataItem);
								parseAttribute(xpp, nfRepeatableDataItem);
							}
							// if 'repeatTag one' is set, create a proxy child object for it
							else if(mTagRepeatOne!=null && mTagRepeatOne.equals(tagName))
							{
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
								
								// now we add child data item into child dataSet
								nfDataTmp = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataTmp);
								parseAttribute(xpp, nfDataTmp);
							}
							else if(hasChildElement(tagName))
							{
								if(nfRepeatableDataItem != null)
								{
									nfDataValue = nfRepeatableDataItem;
									if (nfDataValue.getChildName() == null)
										nfDataValue.setChildName(tagName);
								}
								else
								{
									nfDataValue = new OpenSDKDataItem();
									tagDataSet = stackDataSet.peek();
									tagDataSet.set(tagName, nfDataValue);
									parseAttribute(xpp, nfDataValue);
								}
								// create child dataset
								tagDataSet = new OpenSDKDataSet();
								nfDataValue.addChild(tagDataSet);
								stackDataSet.push(tagDataSet);
							}
							else
							{	// element without children
								nfDataValue = new OpenSDKDataItem();
								tagDataSet = stackDataSet.peek();
								tagDataSet.set(tagName, nfDataValue);
								parseAttribute(xpp, nfDataValue);
							}
						}
						break;
						
					case XmlPullParser.END_TAG:
						tagName = xpp.getName();
						
						// As in the other overloads, only composite tags pop; the dataset pushed
						// for the repeat-one tag is popped only if that tag is registered as
						// composite too.
						if(hasChildElement(tagName))
						{														
							if(stackDataSet.isEmpty()==false)
								stackDataSet.pop();		// pop out child dataset from the stack
						}	
						else if(hasRepeatableElement(tagName))
						{
							nfRepeatableDataItem = null;
						}
						break;
						
					case XmlPullParser.TEXT:
						if(tagName != null && tagName.compareTo(mTagNameRoot) != 0 && !xpp.isWhitespace())
						{
							String value = xpp.getText();
							if(value != null)
							{
								tagDataSet = null;
								if(hasChildElement(tagName)){
									int size = stackDataSet.size();
									if(size > 2) {
										// size-2 is the dataset just below the top, where a
										// composite tag's own item was stored before its child
										// dataset was pushed. Example: a stack of root, root child
										// and composite child has size 3, so index 1 is read and
										// the composite's item takes the text.
										tagDataSet = stackDataSet.get(size-2);
									}
								} else if(hasRepeatableElement(tagName)) {
									nfRepeatableDataItem = null;
								}
								
								if(stackDataSet.isEmpty()==false)
								{
									if(tagDataSet==null)
										tagDataSet = stackDataSet.peek();
									nfDataValue = tagDataSet.get(tagName);
									if(nfDataValue != null)
									{
										nfDataValue.set(value);
									}
								}
							}
						} 
						
						if(tagName != null && tagName.equals(mTagNameRoot) && !xpp.isWhitespace())
						{
							if(mHasChildElement.size()==0 && mHasRepeatableElement.size()==0) {
								String value = xpp.getText();
								if(value != null)
								{
									boolean isChild = false;
									tagDataSet = null;
									
									if(isChild==false && stackDataSet.isEmpty()==false)
									{
										if(tagDataSet==null)
											tagDataSet = stackDataSet.peek();
										nfDataValue = tagDataSet.get(tagName);
										if(nfDataValue != null)
										{
											nfDataValue.set(value);
										}
									}
								}
							}
						}
						break;
						
					case XmlPullParser.END_DOCUMENT:
						break;
					default:
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
			if (e instanceof XmlPullParserException) throw (XmlPullParserException) e;
			throw new RuntimeException(e);
		}
		return this.dataSet;
	}
	
	/**
	 * Returns the latest root dataset without parsing; it stays null until some parse has met a
	 * root tag.
	 */
	public OpenSDKDataSet getParsedData() 
	{
		return this.dataSet;
	}

	/**
	 * Copies each attribute of the current start tag into the item as local name and value, in
	 * attribute order, and skips a null item. It has to run while the parser still sits on that
	 * start tag, which is why each call directly follows the item's creation.
	 */
	private void parseAttribute(XmlPullParser xpp, OpenSDKDataItem dataValue)
	{
		int aCount;
		
		if(dataValue != null)
		{
			aCount = xpp.getAttributeCount();
			for(int idx=0; idx<aCount; ++idx)
			{
				dataValue.setAttribute(xpp.getAttributeName(idx), xpp.getAttributeValue(idx));
			}
		}
	}
}
