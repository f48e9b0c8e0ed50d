package com.belmemex.paoke.entities;

public class TaskIndent {
}
