/*
 * Declares an empty public class with no fields or methods.
 */
package com.brineren.service;

public class GetBankName {

}
