package com.brineren.beans;

/**
 * Home banner picture of Advresult.
 */
public class ImagePic {
}
