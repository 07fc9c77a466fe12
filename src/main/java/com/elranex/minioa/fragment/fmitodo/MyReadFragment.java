package com.elranex.minioa.fragment.fmitodo;

public class MyReadFragment extends TodoDetailFragment {
}
