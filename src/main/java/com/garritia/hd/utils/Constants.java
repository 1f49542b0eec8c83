/*
 * Shared constants for cached image files: two cache root paths, and filename suffixes for normal,
 * thumbnail and gaosi variants, each a dash followed by the suffix text, e.g. "-and.norm".
 */
package com.garritia.hd.utils;

import com.garritia.hd.cache.FileCacheManager;

/**
 * Interface fields are implicitly static and final. The two roots call FileCacheManager once, when
 * the interface is first initialized, and each Copy suffix equals its plain counterpart.
 */
public interface Constants {

    /**
     * 文件缓存路径
     */
    String fileCacheRoot = FileCacheManager.getInstance().getCacheRoot();

    /**
     * 缩略图文件缓存路径
     */
    String fileCacheThumbRoot = FileCacheManager.getInstance().getThumbCacheRoot();


    /**
     * 普通高斯格式图片后缀
     */
    String normGaosiSuffix =  "-".concat ("and.norm.gaosi");

    /**
     * 缩略图高斯格式图片后缀
     */
    String thumbGaosiSuffix =  "-".concat ("and.thumb.gaosi");

    /**
     * 普通图片后缀
     */
    String normSuffix = "-".concat("and.norm");


    /**
     * 缩略图片后缀
     */
    String thumbSuffix = "-".concat("and.thumb");

    /**
     * 普通图片后缀
     */
    String normSuffixCopy = "-".concat("and.norm");

    /**
     * 缩略图片后缀
     */
    String thumbSuffixCopy = "-".concat("and.thumb");




}
