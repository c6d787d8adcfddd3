/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.brineren.activity.airtickorder;

public class AirticketOrderList_1Activity {

}
