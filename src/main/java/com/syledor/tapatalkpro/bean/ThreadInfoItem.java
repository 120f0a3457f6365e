package com.syledor.tapatalkpro.bean;

public class ThreadInfoItem {
}
