/*
 * Holds the recipient addresses and subject lines for part-for-sale and repair-quote emails, and
 * builds the plain-text body those emails share.
 */
package com.elrimex.cyclevaluecalculator.utils;

/**
 * Utilities for email management
 */
public final class EmailUtils {

    public static final String EMAIL_TO = "contact@company.example";
    public static final String EMAIL_TO_REPAIR = "contact@company.example";
    public static final String EMAIL_SUBJECT = "Part For Sale";
    public static final String EMAIL_SUBJECT_REPAIR = "Request for Repair Quote";

    private EmailUtils() {}

    /**
     * The body opens with empty Name, Company and Phone Number lines for the sender to fill in,
     * then a separator, then one labeled line per argument in parameter order. Values are inserted
     * as given, so a null prints as "null"; percentCV has no % sign, and the last line has no
     * trailing newline.
     */
    public static String generateEmailBody(String partNumber, String description, String cycleValue, int percentCV, String cyclesRemaining, String cListPrice, String repairCost, String catalogDate) {
        String emailBody;
        emailBody = "Please enter the following information:\nName: \nCompany: \nPhone Number: \n\n";
        emailBody += "________________\n\n";
        emailBody += "Part Number: " + partNumber + "\n";
        emailBody += "Description: " + description + "\n";
        emailBody += "Cycle Value: " + cycleValue + "\n";
        emailBody += "% of Cycle Value: " + percentCV + "\n";
        emailBody += "Cycles Remaining: " + cyclesRemaining + "\n";
        emailBody += "Current List Price: " + cListPrice + "\n";
        emailBody += "Repair Cost: " + repairCost + "\n";
        emailBody += "Catalog Date: " + catalogDate;
        return emailBody;
    }
}
