package com.belmemex.paoke.entities;

public class SendtaskGsonModle {
}
