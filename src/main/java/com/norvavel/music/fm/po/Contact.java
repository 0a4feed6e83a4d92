package com.norvavel.music.fm.po;

/**
 * 联系人: StarInfoDialog keeps a list of them; no field of one is read.
 */
public class Contact {

}
