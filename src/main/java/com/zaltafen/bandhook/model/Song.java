package com.zaltafen.bandhook.model;

/**
 * Primitive Song model
 */
class Song {

    /**
     * Fields are package-private, so only classes in this package can use them.
     */
    String name;
    int id;
    String length;
}
