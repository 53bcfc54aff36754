package com.mo.android.livehome;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.android.internal.util.XmlUtils;

public class LHWidgetXmlReader {
    
    
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final LHWidgetXmlReader instance = new LHWidgetXmlReader();

    private LHWidgetXmlReader(){}

    public static LHWidgetXmlReader getInstance() {
        return instance;
    }

    private static final String lhWidget = "lhWidget";

    /**
     * <lhWidget spanX="count of horizontal cell" spanY="count of vertical cell" layoutRes="@layoutid" itemType="..." />
     * @param parser parser positioned on the widget xml resource
     * @return the widget description read from the attributes
     */
    public LiveHomeWidget parser(final XmlResourceParser parser) {
        int gridSizeXIndex = 0;
        LiveHomeWidget info = new LiveHomeWidget();
        try {
        	XmlUtils.beginDocument(parser, lhWidget);

            final int depth = parser.getDepth();
        	
        	for (int j = 0; j < depth; j++) {
             	
        		boolean result = false;
        		
        		// Reads the current element's attributes; names match case-insensitively and
        		// unknown ones are ignored.
        		int count = parser.getAttributeCount();
        		for(int i = 0 ; i < count ; i++) {
        			
        			String attrname = parser.getAttributeName(i);
        			String attrvalue = parser.getAttributeValue(i);
        			
           			if("spanX".equalsIgnoreCase(attrname)) {
           				 // A non-numeric value throws and ends the parse; fields set before it are
           				 // kept.
           				 info.spanX = Integer.parseInt(attrvalue);
           			}
           			else if("spanY".equalsIgnoreCase(attrname)) {
           				 info.spanY = Integer.parseInt(attrvalue);
           			}
           			else if("layoutRes".equalsIgnoreCase(attrname)) {
           				// The compiled reference "@layout/..."; its text form depends on the
           				// resource compiler, its value does not.
           				 info.layoutResource = parser.getAttributeResourceValue(i, 0);
           			}
           			else if("itemType".equalsIgnoreCase(attrname)) {
           				 info.itemType = Integer.parseInt(attrvalue);
           			}
        		}
        		
        		if (result) {
        			gridSizeXIndex++;
        		}
            }
        	
        	parser.close();
        } catch (Exception e) {
            parser.close();
            Log.w("parser", "Got exception parsing favorites.", e);
        }
        parser.close();

        // Always returns an object, even after a parse error; unread fields keep LiveHomeWidget's
        // initial values.
        return info;
    }
}
