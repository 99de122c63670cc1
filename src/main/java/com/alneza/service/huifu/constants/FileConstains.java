/*
 * Holds the local folder path where payment reconciliation files are downloaded.
 */
package com.alneza.service.huifu.constants;

public class FileConstains {

    public static final String PAYMENT_RECONCILIATION_DOWNLOAD_FOLDER = "/data/upload/pay";

}
