package net.sf.dc.console.software;

import java.io.OutputStream;
import java.net.URL;

import net.sf.dc.console.RecordForm;
import net.sf.dc.console.movie.ImdbMovieSearchForm;
import net.sf.dc.core.objects.DCObject;
import net.sf.dc.http.HttpConnection;
import net.sf.ixbevan.jflexsett.settings.Settings;
import net.sf.ixbevan.util.Resources;

/**
 * The IMDB search form's list and choice, for software: the title is looked up by a SOAP request
 * to the Amazon service (the Amazon_Address setting), which answers as the IMDB service does.
 */
public class AmazonSoftwareSearchForm extends ImdbMovieSearchForm {

    public AmazonSoftwareSearchForm(DCObject dco, RecordForm form) {
        super(dco, form);
        setTitle(Resources.getText("LBL.lblAmazonUpdate"));
    }

    protected String search(String title) throws Exception {
        URL url = new URL(Settings.getValueAsString("Amazon_Address"));
        byte[] request = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ItemSearch><Title>" + title.replace("&", "&amp;").replace("<", "&lt;") + "</Title></ItemSearch>"
                + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        HttpConnection connection = new HttpConnection(url);
        connection.setToSoapRequest("ItemSearch");
        connection.setContentLength(request.length);
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();
        return connection.getString(url);
    }
}
