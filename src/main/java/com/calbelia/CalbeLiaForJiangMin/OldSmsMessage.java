/*
 * Adapts the legacy gsm SmsMessage to SmsMessageBridge, with each getter reading from one wrapped
 * message. createFromPdu must run first: it sets that message and returns this same object, and a
 * later call replaces it. getMsgCount uses reflection on hidden header classes to find how many
 * parts a concatenated SMS has.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.telephony.gsm.SmsMessage;

public class OldSmsMessage extends SmsMessageBridge 
{
	private SmsMessage myMSG;
	
	@Override
	public SmsMessageBridge createFromPdu(byte[] pdu) 
	{
		// Returns this object rather than a new bridge, so anyone holding it now sees the latest
		// PDU.
		myMSG = SmsMessage.createFromPdu(pdu);
		return this;
	}
	
    public long getTimestampMillis()
    {
    	return myMSG.getTimestampMillis();
    }
    
    public String getOriginatingAddress() 
    {
    	return myMSG.getOriginatingAddress();
    }
    
    public String getMessageBody() 
    {
		// Prints a fixed tag to standard output each time the body is read.
		System.out.println("v1.5");
    	return myMSG.getMessageBody();
    }
    
	public int getProtocolIdentifier() 
	{
		return myMSG.getProtocolIdentifier();
	}

	public String getPseudoSubject() 
	{
		return myMSG.getPseudoSubject();
	}

	public String getServiceCenterAddress() 
	{
		return myMSG.getServiceCenterAddress();
	}
	
	public int getStatus() 
	{
		return myMSG.getStatus();
	}

	public int getStatusOnSim() 
	{
		return myMSG.getStatusOnSim();
	}

	public String getDisplayMessageBody()
	{
		return myMSG.getDisplayMessageBody();
	}

	public byte[] getPdu() 
	{
		return myMSG.getPdu();
	}

	public byte[] getUserData() 
	{
		return myMSG.getUserData();
	}

	// Reads the total part count of a concatenated SMS from the user data header via reflection.
	public int getMsgCount() 
	{
		// Starts at 1, so a single-part message or a failed reflection lookup reports one part.
		int iRet = 1;
		Object header = ReflectMethodInvoke.invoke(myMSG, "getUserDataHeader");
		if(header == null)
		{
			// Newer platforms wrap the message and keep the count in the header's concatRef.
			header = ReflectMethodInvoke.invoke(ReflectFieldAccess.getValue(myMSG, "mWrappedSmsMessage"), "getUserDataHeader");
			// When the wrapped message's header has a concatRef, its msgCount is returned at once;
			// otherwise the element scan below runs on that header.
			Object ref = header == null ? null : ReflectFieldAccess.getValue(header, "concatRef");
			if(ref != null)
				return ReflectFieldAccess.getIntValue(ref, "msgCount");
		}
		if(header != null)
		{
			Object elements = ReflectMethodInvoke.invoke(header, "getElements");
			if(elements != null)
			{
				int iSize = 0;
				Object oRet = ReflectMethodInvoke.invoke(elements, "size");
				if(oRet != null) iSize = ((Integer)oRet).intValue();
				
				// Every element is checked, so if several concatenation elements are present the
				// last one decides.
				for(int i = 0; i < iSize; ++i)
				{
					Object elm = ReflectMethodInvoke.invoke(elements, 
										   "get", new Class[]{int.class}, new Object[]{Integer.valueOf(i)});
					if(elm != null)
					{
						Object oData = ReflectMethodInvoke.invoke(elm, "getData");
						Object oEleId = ReflectMethodInvoke.invoke(elm, "getID");
						if(oData != null && oEleId != null)
						{
							byte[] data = (byte[])oData;
							// The element ids to match are read from constants on the header
							// object itself.
							int i8BitRefId = ReflectFieldAccess.getIntValue(header, "CONCATENATED_8_BIT_REFERENCE");
							int i16BitRefId = ReflectFieldAccess.getIntValue(header, "CONCATENATED_16_BIT_REFERENCE");
							if(i8BitRefId == ((Integer)oEleId).intValue())
							{
								// The 8-bit concatenation element holds reference, total and
								// sequence bytes, so the total is byte 1; e.g. {0x2A, 0x03, 0x01}
								// gives 3. The 16-bit form has a two-byte reference, so its total
								// is byte 2, and masking with 0xff keeps it in 0 to 255.
								iRet = data[1] & 0x00ff;
							}
							else if(i16BitRefId == ((Integer)oEleId).intValue())
							{
								iRet = data[2] & 0x00ff;
							}
						}
					}					
				}
			}								
		}
		return iRet;
	}
}
