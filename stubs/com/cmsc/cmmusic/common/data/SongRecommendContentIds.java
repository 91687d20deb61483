package com.cmsc.cmmusic.common.data;

/*
 * Stand-in for China Mobile's music SDK, which can't be had here (see README.md).
 */
public class SongRecommendContentIds {
}
