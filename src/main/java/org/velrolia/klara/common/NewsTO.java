/*
 * Serializable news message with a validity period, a title, body text, and two buttons that each
 * carry a label and a URL.
 */
package org.velrolia.klara.common;

import java.io.Serializable;
import java.util.Date;

public class NewsTO implements Serializable{

    public String id;
    public Date validFrom;
    public Date validTo;
    public String title;
    public String text;
    public String positiveButtonText;
    public String negativeButtonText;
    public String positiveButtonUrl;
    public String negativeButtonUrl;

}
