package com.myscript.internal.text;
