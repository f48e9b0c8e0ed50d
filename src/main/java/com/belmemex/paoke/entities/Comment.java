package com.belmemex.paoke.entities;

public abstract class Comment {
}
