package com.cysanix.smarttouch.sem.tools.dao;

/**
 * One tag-length-value item read from a card reply. A walk over the reply moves past the item by
 * getTagGbn() + 1 (tag bytes and length byte), plus getLen() unless getHasTag() is set, plus one
 * more when getSkipLen() is set.
 */
public class TagInfo {

	protected String	tagStr	= null;
	protected int		tagGbn	= 0;
	protected int		len		= 0;
	protected boolean	hasTag	= false;
	protected boolean	skipLen	= false;
	protected byte[]	body	= null;

	public TagInfo(String tagStr, int tagGbn, int len, boolean hasTag, boolean skipLen, byte[] body) {
		this.tagStr = tagStr;
		this.tagGbn = tagGbn;
		this.len = len;
		this.hasTag = hasTag;
		this.skipLen = skipLen;
		this.body = body;
	}

	/**
	 * @return the tag as hex text, e.g. "4F" or "9F10"
	 */
	public String getTagStr() {
		return tagStr;
	}

	/**
	 * @return the number of bytes the tag itself takes (1 for "4F", 2 for "9F10")
	 */
	public int getTagGbn() {
		return tagGbn;
	}

	/**
	 * @return the body length given by the length field
	 */
	public int getLen() {
		return len;
	}

	/**
	 * @return true when the body holds further tags (a constructed tag), so a walk steps into it
	 *         instead of over it
	 */
	public boolean getHasTag() {
		return hasTag;
	}

	/**
	 * @return true when the length field takes one more byte (long form 81 xx) to step over
	 */
	public boolean getSkipLen() {
		return skipLen;
	}

	/**
	 * @return the value bytes of the item
	 */
	public byte[] getBody() {
		return body;
	}
}
