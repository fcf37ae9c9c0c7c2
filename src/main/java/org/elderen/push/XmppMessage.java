/*
 * Carries one push message in public fields (title, sender, content, numeric type, links, data,
 * circle id); processing it passes the message itself to the manager's message handler.
 */
package org.elderen.push;

import unnamed.XmppProcessable;

public class XmppMessage implements XmppProcessable {
	private static final long serialVersionUID = 1L;
	
	public String title;
	public String from;
	public String content;
	
	/**
	 * 消息类型
	 */
	public int type;
	
	public String url;
	
	/**
	 * 数据
	 */
	public String data;
	/**
	 * 原始URL
	 */
	public String ourl;
	
	/** 所在圈子的idcircle */
	public String idCircle;
	
	@Override
	public String toString(){
		return "title:"+this.title+" content:"+this.content+" type:"+type+" url:"+this.url
		  +" data:"+this.data
		  +" ourl:"+this.ourl;
	}

	@Override
	public void doProcess(XmppManager xmppManager) {
		// The handler receives both the manager and this message, so it reads the public fields
		// directly.
		xmppManager.getMessageHandler().handleMessage(xmppManager,this);
	}
}
